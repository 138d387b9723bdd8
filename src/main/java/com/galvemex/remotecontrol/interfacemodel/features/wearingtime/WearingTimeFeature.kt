package com.galvemex.remotecontrol.interfacemodel.features.wearingtime

/**
 * The wearing and listening times of a hearing device.
 */
interface WearingTimeFeature
