package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.CombinedModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level

internal class TrebleLevelHandler(private val viewModel: AdjustmentViewModel) : (RegistrationCascade<AdjustmentViewModel, CombinedModifierFeature<out Level?, Unit>?>, List<Unit>) -> Unit {
    /**
     * Behaves exactly like BassLevelHandler: the cascade and change list are unused,
     * and each notification triggers the same no-argument propagation.
     */
    override fun invoke(cascade: RegistrationCascade<AdjustmentViewModel, CombinedModifierFeature<out Level?, Unit>?>, it: List<Unit>) = viewModel.propagateBassOrMiddleOrTrebleUp()
}
