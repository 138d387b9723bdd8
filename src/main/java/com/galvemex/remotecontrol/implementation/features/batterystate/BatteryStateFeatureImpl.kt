/*
 * Keeps one side's battery charge for a hearing device up to date. Construction registers the
 * object with the remote-control service as a state observer, and its batteryStateOfChargeChanged
 * callback stores this side's value in batteryCharge. The delegate on batteryCharge then notifies
 * propertyChanged, but only on a real change. Registering a handler on propertyChanged requests
 * the current device states from the service.
 */
package com.galvemex.remotecontrol.implementation.features.batterystate

import com.galvemex.remotecontrol.BinauralOptionalInteger
import com.galvemex.remotecontrol.HearingDeviceStateObserver
import com.galvemex.remotecontrol.RemoteControlService
import com.galvemex.remotecontrol.Side
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.batterystate.BatteryCharge
import com.galvemex.remotecontrol.interfacemodel.features.batterystate.BatteryStateFeature

internal class BatteryStateFeatureImpl(
    private val remoteControlService: RemoteControlService,
    var side: Side
) : BatteryStateFeature, HearingDeviceStateObserver {

    /**
     * Internal so the NotifyOnChangeProperty delegate can fire it.
     */
    internal var notifierToken: EventNotifierToken<Unit> = EventNotifierToken()
    override val propertyChanged: RecurringEvent<Unit> =
        RecurringEvent(notifierToken) { onRegisteredHandler() }

    override var batteryCharge: BatteryCharge? by NotifyOnChangeProperty(owner = this)

    init {
        registerObservers()
    }

    override fun batteryStateOfChargeChanged(chargeChanged: BinauralOptionalInteger) {
        batteryCharge = when (side) {
            // A missing value for this side stores null; side is read on each call, so reassigning
            // it affects the next update.
            Side.LEFT -> chargeChanged.leftValue?.toInt()?.toByte()?.let(::BatteryCharge)
            Side.RIGHT -> chargeChanged.rightValue?.toInt()?.toByte()?.let(::BatteryCharge)
        }
    }

    private fun registerObservers() {
        remoteControlService.registerHearingDeviceStateChangedObserverAsync(this)
    }

    private fun onRegisteredHandler() {
        remoteControlService.getHearingDeviceStatesAsync()
    }
}
