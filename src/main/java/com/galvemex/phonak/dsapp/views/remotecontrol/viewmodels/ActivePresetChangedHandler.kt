package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RecurringHandler
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetTrackableProperty
import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplatesFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplatesFeatureTrackableProperty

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

    private val viewModel get() = model

    /**
     * Registers on the modifier-templates feature; of its two tracked properties, only a change of the
     * selected template reaches the view model. Its JVM name differs from the preset invoke, which
     * erases to the same signature.
     */
    @JvmName("invokeTemplates")
    operator fun invoke(targetRecurringHandler:  RecurringHandler<RemoteControlViewModel, ModifierTemplatesFeature, ModifierTemplatesFeatureTrackableProperty>) {

        targetRecurringHandler.handleNullable(
            ModifierTemplatesFeatureTrackableProperty.AvailableTemplates, handler = availableTemplatesHandler
        )

        targetRecurringHandler.handleNullable(
            ModifierTemplatesFeatureTrackableProperty.SelectedTemplate, handler = selectedTemplateHandler
        )
    }

    /**
     * Both handler lambdas are built at construction, so they are already set when invoke
     * registers them.
     */
    private val selectedTemplateHandler = { _: RegistrationCascade<RemoteControlViewModel, ModifierTemplatesFeature> ->
        viewModel.propagateSelectedModifierTemplateUp()
    }

    /**
     * AvailableTemplates is registered, but its changes have no effect here.
     */
    private val availableTemplatesHandler = { _: RegistrationCascade<RemoteControlViewModel, ModifierTemplatesFeature> ->
        // Do nothing
    }
}
