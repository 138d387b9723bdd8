/*
 * Callback for modifier-templates feature registrations that ignores the cascade argument and
 * forwards each invocation to propagateAvailableModifierTemplatesUp, so every call re-propagates
 * the available templates.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplatesFeature

internal class ModifierTemplatesChangedHandler(
    private val model: RemoteControlViewModel
) : (RegistrationCascade<RemoteControlViewModel, ModifierTemplatesFeature>) -> Unit {
    override fun invoke(cascade: RegistrationCascade<RemoteControlViewModel, ModifierTemplatesFeature>) {
        model.propagateAvailableModifierTemplatesUp()
    }
}
