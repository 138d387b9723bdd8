/*
 * Wires a view model to a preset kit feature's recurring handler, so it reacts to changes in the
 * preset list and in the active preset. Each invoke registers the same three stored handlers. Each
 * handler does its work through the view model passed to the constructor.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RecurringHandler
import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeatureTrackableProperty

internal class PresetKitRecurringHandler(val viewModel: RemoteControlViewModel) :
    (RecurringHandler<RemoteControlViewModel, PresetKitFeature, PresetKitFeatureTrackableProperty>) -> Unit {

    override fun invoke(targetRecurringHandler: RecurringHandler<RemoteControlViewModel, PresetKitFeature, PresetKitFeatureTrackableProperty>) {
        // Changes to Presets go to the view model's handlePresetsChanged, which runs with the view
        // model in scope.
        targetRecurringHandler.handle(PresetKitFeatureTrackableProperty.Presets, handler = presetsChangedCascadeHandler)
        targetRecurringHandler.handle(PresetKitFeatureTrackableProperty.Active, handler = activePresetIndexHandler)
        targetRecurringHandler.handleNullable(PresetKitFeatureTrackableProperty.Active, handler = activePresetCascadeHandler)
    }

    private val presetsChangedCascadeHandler = { cascade: RegistrationCascade<RemoteControlViewModel, PresetKitFeature> ->
        with(viewModel) { cascade.handlePresetsChanged() }
    }

    /**
     * Does nothing when there is no active preset or the active preset has no id; otherwise it
     * pushes that id up to the view model.
     */
    private val activePresetIndexHandler: (RegistrationCascade<RemoteControlViewModel, PresetKitFeature>) -> Unit = { cascade ->
        cascade.target.active?.id?.let { viewModel.propagateActivePresetIndexUp(it) }
    }

    private val activePresetCascadeHandler = { cascade: RegistrationCascade<RemoteControlViewModel, PresetKitFeature> ->
        with(viewModel) { cascade.handleActivePresetChanged() }
    }
}
