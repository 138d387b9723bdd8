package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RecurringHandler
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetTrackableProperty

internal class ActivePresetChangedHandler(
    private val model: RemoteControlViewModel
) : (RecurringHandler<RemoteControlViewModel, Preset, PresetTrackableProperty>) -> Unit {
    override fun invoke(handler: RecurringHandler<RemoteControlViewModel, Preset, PresetTrackableProperty>) {
        // Propagate preset adjustment state error to the VM's error state
        handler.handleNullable(PresetTrackableProperty.ADJUSTMENT_STATE) { model.propagateAdjustmentStateErrorUp() }

        // Both flags are false whenever activePresetValid is false; volume control also needs a
        // non-null vcVolume, adjustment also needs canStartAdjustment.
        handler.handle(
            PresetTrackableProperty.ADJUSTMENT_STATE,
            PresetTrackableProperty.CAN_START_ADJUSTMENT
        ) { model.activePresetVolumeControlEnabled = model.activePresetValid && target.vcVolume != null
            model.activePresetAdjustmentPossible = model.activePresetValid && target.canStartAdjustment }

        // Forward the property up to the VM
        handler.handle(PresetTrackableProperty.CAN_MODIFY_AMBIENT_BALANCE) { with(model) { propagateActivePresetAmbientBalancePossibleUp() } }
        // Each capability is forwarded under its own property, separately from the adjustment
        // flags above.
        handler.handle(PresetTrackableProperty.CAN_MODIFY_TINNITUS) { with(model) { propagateActivePresetTinnitusPossibleUp() } }
    }
}
