package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.CombinedModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level

internal class VolumeLevelHandler(private val viewModel: AdjustmentViewModel) : (RegistrationCascade<AdjustmentViewModel, CombinedModifierFeature<out Level?, Unit>?>, List<Unit>) -> Unit {
    /**
     * Ignores the change list. It reads the target's level at callback time and passes it to the
     * view model.
     */
    override fun invoke(cascade: RegistrationCascade<AdjustmentViewModel, CombinedModifierFeature<out Level?, Unit>?>, it: List<Unit>) = viewModel.propagateVolumeUp(cascade.target?.level?.value)
}
