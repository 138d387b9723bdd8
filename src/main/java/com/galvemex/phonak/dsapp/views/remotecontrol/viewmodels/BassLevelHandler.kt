/*
 * Turns each bass-level notification from a registration cascade into a call to the view model's
 * propagateBassOrMiddleOrTrebleUp. It does this as a function object of the cascade's two-argument
 * callback type.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.CombinedModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level

/**
 * Keeps a strong reference to the view model.
 */
internal class BassLevelHandler(private val viewModel: AdjustmentViewModel) : (RegistrationCascade<AdjustmentViewModel, CombinedModifierFeature<out Level?, Unit>?>, List<Unit>) -> Unit {
    /**
     * Ignores both the cascade and the change list. Every notification calls
     * propagateBassOrMiddleOrTrebleUp without arguments.
     */
    override fun invoke(cascade: RegistrationCascade<AdjustmentViewModel, CombinedModifierFeature<out Level?, Unit>?>, it: List<Unit>) = viewModel.propagateBassOrMiddleOrTrebleUp()
}
