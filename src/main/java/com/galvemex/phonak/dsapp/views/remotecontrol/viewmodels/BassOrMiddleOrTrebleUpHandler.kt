package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.CombinedModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level

internal class BassOrMiddleOrTrebleUpHandler(val outer: RegisterEventsHandler) : (RegistrationCascade<AdjustmentViewModel, CombinedModifierFeature<Level, Unit>>, List<Unit>) -> Unit {
    /**
     * Ignores both the cascade and the change list. Every notification calls
     * propagateBassOrMiddleOrTrebleUp without arguments through eight outer links.
     */
    override fun invoke(cascade: RegistrationCascade<AdjustmentViewModel, CombinedModifierFeature<Level, Unit>>, it: List<Unit>) = outer.outer.outer.outer.outer.outer.outer.outer.propagateBassOrMiddleOrTrebleUp()
}
