/*
 * Supplies a statistics feature whose accumulatedWirelessStatistics is always null, and the
 * private token behind its one-time propertyChanged event is not notified anywhere in this class.
 */
package com.galvemex.remotecontrol.implementation.features.accumulatedwirelessstatistics

import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent
import com.galvemex.remotecontrol.interfacemodel.features.accumulatedwirelessstatistics.AccumulatedWirelessStatistics
import com.galvemex.remotecontrol.interfacemodel.features.accumulatedwirelessstatistics.AccumulatedWirelessStatisticsFeature

class AccumulatedWirelessStatisticsFeatureImpl : AccumulatedWirelessStatisticsFeature {
    override val accumulatedWirelessStatistics: AccumulatedWirelessStatistics? = null

    private var notifierToken: EventNotifierToken<Unit> = EventNotifierToken()
    override val propertyChanged: OneTimeEvent<Unit> = OneTimeEvent(notifierToken)
}
