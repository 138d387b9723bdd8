package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RecurringHandler
import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplatesFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplatesFeatureTrackableProperty

/**
 * Registers on the modifier-templates feature; of its two tracked properties, only a change of the
 * selected template reaches the view model.
 */
private class ActivePresetChangedHandler(val viewModel: RemoteControlViewModel) :
    (RecurringHandler<RemoteControlViewModel, ModifierTemplatesFeature, ModifierTemplatesFeatureTrackableProperty>) -> Unit {

    override fun invoke(targetRecurringHandler:  RecurringHandler<RemoteControlViewModel, ModifierTemplatesFeature, ModifierTemplatesFeatureTrackableProperty>) {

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
