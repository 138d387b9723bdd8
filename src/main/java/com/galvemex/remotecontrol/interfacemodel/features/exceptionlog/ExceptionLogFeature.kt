package com.galvemex.remotecontrol.interfacemodel.features.exceptionlog

/**
 * The exception log of a hearing device.
 */
interface ExceptionLogFeature
