/*
 * Connects an AdjustmentViewModel to its remote control through a registration cascade. A
 * LAST_ERROR change on the remote control is passed on as the view model's own LAST_ERROR
 * notification. Any remote control change registers the current preset kit with a new
 * PresetKitFeatureHandler.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.RemoteControlTrackableProperty

class AdjustmentEventRegistration(

    private val viewModel: AdjustmentViewModel,

) : (RegistrationCascade<AdjustmentViewModel, AdjustmentViewModel>) -> Unit {

    override fun invoke(cascade: RegistrationCascade<AdjustmentViewModel, AdjustmentViewModel>) {
        cascade.recurring(viewModel.remoteControl) {
            handle(RemoteControlTrackableProperty.LAST_ERROR, false) { viewModel.notifySingle(PresetAdjustmentViewModelTrackableProperty.LAST_ERROR) }
            // Re-register on the preset kit whenever any remote control property changes
            handleAny { _ ->
                target.presetKit?.value?.let { presetKit -> recurring(
                    presetKit,
                    PresetKitFeatureHandler(viewModel),
                ) }
            }
        }
    }

}
