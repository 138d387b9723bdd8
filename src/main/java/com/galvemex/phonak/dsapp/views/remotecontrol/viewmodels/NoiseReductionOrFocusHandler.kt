/*
 * Relays noise-reduction-or-focus notifications from a registration cascade to the view model, as
 * a callback function.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.CombinedModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level

internal class NoiseReductionOrFocusHandler(private val viewModel: AdjustmentViewModel) : (RegistrationCascade<AdjustmentViewModel, CombinedModifierFeature<out Level?, Unit>?>, List<Unit>) -> Unit {
    /**
     * Both arguments are ignored, so every call, even with an empty change list, triggers the
     * no-argument propagation.
     */
    override fun invoke(cascade: RegistrationCascade<AdjustmentViewModel, CombinedModifierFeature<out Level?, Unit>?>, it: List<Unit>) = viewModel.propagateNoiseReductionOrFocusUp()
}
