package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.batterystate.BatteryStateFeature

private class BatteryStateUpdateHandler(private val cascade: RegistrationCascade<RemoteControlViewModel, *>) : (BatteryStateFeature) -> Unit {
    /**
     * Each battery update is passed on to the cascade as a one-off BatteryStateUpdater call.
     */
    override fun invoke(batteryState: BatteryStateFeature) {
        cascade.onceAny(batteryState, handler = BatteryStateUpdater)
    }
}
