/*
 * Makes the view model republish its presets whenever a preset's ID, original name or display name
 * changes.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RecurringHandler
import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetTrackableProperty

internal class PresetsRecurringHandler(val viewModel: RemoteControlViewModel,
                                      val cascade: RegistrationCascade<*, *>) : (RecurringHandler<RemoteControlViewModel, Preset, PresetTrackableProperty>) -> Unit {
    override fun invoke(targetRecurringHandler: RecurringHandler<RemoteControlViewModel, Preset, PresetTrackableProperty>) {
        // callHandlerOnRegistration = false keeps the handler from firing when it is registered,
        // so only later changes to these three properties trigger it.
        targetRecurringHandler.handleNullable(PresetTrackableProperty.ID, PresetTrackableProperty.ORIGINAL_NAME, PresetTrackableProperty.DISPLAY_NAME, callHandlerOnRegistration = false, handler = presetsChangedHandler)
    }

    /**
     * Ignores both the cascade and the list of changed properties; any change simply calls
     * propagatePresetsUp on the view model.
     */
    private val presetsChangedHandler = { _: RegistrationCascade<RemoteControlViewModel, Preset>, _: Iterable<com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetTrackableProperty> ->
        viewModel.propagatePresetsUp()
    }
}
