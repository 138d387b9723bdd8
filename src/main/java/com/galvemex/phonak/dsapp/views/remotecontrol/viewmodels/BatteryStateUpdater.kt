/*
 * Sets the view model's hiBatteryState from the remote control's current battery state, mapping
 * each side separately.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.features.batterystate.BatteryStateFeature

internal object BatteryStateUpdater : (RemoteControlViewModel, BatteryStateFeature) -> Unit {
    override fun invoke(viewModel: RemoteControlViewModel, it: BatteryStateFeature) {
        // The result is null when there is no battery state, and a side stays null if it is
        // missing or has no percent value.
        viewModel.hiBatteryState = viewModel.remoteControl.batteryState?.let { SideRelated.Individual(
            it.lvalue?.let(BatteryLevelMapper), it.rvalue?.let(BatteryLevelMapper)) }
    }
}
