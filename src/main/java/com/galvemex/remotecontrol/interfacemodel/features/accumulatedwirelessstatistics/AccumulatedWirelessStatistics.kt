package com.galvemex.remotecontrol.interfacemodel.features.accumulatedwirelessstatistics

/**
 * Wireless statistics accumulated by a hearing device.
 */
class AccumulatedWirelessStatistics
