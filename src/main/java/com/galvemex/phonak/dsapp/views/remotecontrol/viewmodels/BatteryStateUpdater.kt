package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.features.batterystate.BatteryStateFeature

private object BatteryStateUpdater : (RemoteControlViewModel, BatteryStateFeature) -> Unit {
    /**
     * Reads batteryState from remoteControl again rather than from it; gives null when
     * batteryState is absent.
     */
    override fun invoke(viewModel: RemoteControlViewModel, it: BatteryStateFeature) {
        viewModel.hiBatteryState = viewModel.remoteControl.batteryState?.mapNullable(
            BatteryLevelMapper)
    }
}
