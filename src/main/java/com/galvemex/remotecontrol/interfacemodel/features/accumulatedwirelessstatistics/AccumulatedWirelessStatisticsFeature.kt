package com.galvemex.remotecontrol.interfacemodel.features.accumulatedwirelessstatistics

import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent
import com.galvemex.remotecontrol.interfacemodel.features.Feature

/**
 * The accumulated wireless statistics of a hearing device, if it has any.
 */
interface AccumulatedWirelessStatisticsFeature : Feature<Unit, OneTimeEvent<Unit>> {
    val accumulatedWirelessStatistics: AccumulatedWirelessStatistics?
}
