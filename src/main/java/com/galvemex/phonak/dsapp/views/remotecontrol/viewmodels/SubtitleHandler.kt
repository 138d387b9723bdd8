/*
 * Relays AutomatFeature notifications from a registration cascade to the view model's subtitle
 * propagation, as a two-argument callback.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.AutomatFeature

/**
 * Holds only the view model; the cascade and change list passed to invoke play no part.
 */
internal class SubtitleHandler(private val viewModel: AdjustmentViewModel) : (RegistrationCascade<AdjustmentViewModel, AutomatFeature?>, List<Unit>) -> Unit {
    /**
     * Any AutomatFeature notification calls propagateSubtitleUp without arguments on the view model.
     */
    override fun invoke(cascade: RegistrationCascade<AdjustmentViewModel, AutomatFeature?>, it: List<Unit>) = viewModel.propagateSubtitleUp()
}
