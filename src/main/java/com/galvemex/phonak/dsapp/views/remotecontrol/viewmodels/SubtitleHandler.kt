package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.AutomatFeature

internal class SubtitleHandler(val outer: RegisterEventsHandler) : (RegistrationCascade<AdjustmentViewModel, AutomatFeature>, List<Unit>) -> Unit {
    /**
     * Any AutomatFeature notification calls propagateSubtitleUp without arguments, eight outer
     * links up.
     */
    override fun invoke(cascade: RegistrationCascade<AdjustmentViewModel, AutomatFeature>, it: List<Unit>) = outer.outer.outer.outer.outer.outer.outer.outer.propagateSubtitleUp()
}
