package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.CombinedModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level

internal class VolumeLevelHandler(val outer: RegisterEventsHandler) : (RegistrationCascade<AdjustmentViewModel, CombinedModifierFeature<Level, Unit>>, List<Unit>) -> Unit {
    /**
     * Ignores the change list. It reads the target's level at callback time and passes it to the
     * object eight outer links away.
     */
    override fun invoke(cascade: RegistrationCascade<AdjustmentViewModel, CombinedModifierFeature<Level, Unit>>, it: List<Unit>) = outer.outer.outer.outer.outer.outer.outer.outer.propagateVolumeUp(cascade.target.level.value)
}
