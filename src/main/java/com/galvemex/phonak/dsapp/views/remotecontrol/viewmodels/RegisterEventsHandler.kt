/*
 * Forwards remote control property changes to the view model through a recurring cascade on
 * viewModel.remoteControl. Changes to the last error, battery state, preset kit and model state
 * each call the matching propagate or check method on the view model.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.RemoteControlTrackableProperty

/**
 * This class registers for the remote control events and forwards them to the view model
 */
 internal class RegisterEventsHandler(private val viewModel: RemoteControlViewModel) :
    (RegistrationCascade<RemoteControlViewModel, RemoteControlViewModel>) -> Unit {
    override fun invoke(startCascade: RegistrationCascade<RemoteControlViewModel, RemoteControlViewModel>) {
        // propagate up children of model object using the startCascade
        startCascade.recurring(viewModel.remoteControl) {
            handleNullable(RemoteControlTrackableProperty.LAST_ERROR)
            {
                viewModel.propagateLastErrorUp()
            }
            handle(
                RemoteControlTrackableProperty.BATTERY_STATE
            ) {
                with(viewModel) { propagateBatteryStateUp() }
            }
            handle(
                RemoteControlTrackableProperty.PRESET_KIT, 
                RemoteControlTrackableProperty.MODEL_STATE,
            ) {
                with(viewModel) { propagatePresetKitUp() }
            }
            // MODEL_STATE is registered twice, so a model state change both refreshes the preset
            // kit above and re-checks the remote control connection here.
            handleNullable(RemoteControlTrackableProperty.MODEL_STATE) {
                viewModel.checkRcConnected()
            }
        }
    }
}
