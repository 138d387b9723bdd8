/*
 * Relays modifier-template changes from a registration cascade to the view model, as a
 * two-argument function that can be registered as a callback.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplatesFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplatesFeatureTrackableProperty

internal class ModifierTemplatesHandler(private val viewModel: AdjustmentViewModel) : (RegistrationCascade<AdjustmentViewModel, ModifierTemplatesFeature?>, List<ModifierTemplatesFeatureTrackableProperty>) -> Unit {
    /**
     * Inside let, it is the non-null target, not the change list, so the list is ignored and a
     * null target skips the call.
     */
    override fun invoke(cascade: RegistrationCascade<AdjustmentViewModel, ModifierTemplatesFeature?>, it: List<ModifierTemplatesFeatureTrackableProperty>) { cascade.target?.let { viewModel.propagateModifierTemplatesUp(it) } }
}
