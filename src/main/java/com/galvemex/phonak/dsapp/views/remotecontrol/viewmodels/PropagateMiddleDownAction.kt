/*
 * Pushes a captured middle value down through whichever AdjustmentViewModel it is invoked on.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.distancesupport.common.parameters.ParameterDefinition

internal class PropagateMiddleDownAction(private val newValue: Float): (AdjustmentViewModel) -> Unit {
    override fun invoke(it: AdjustmentViewModel) {
        // A null frequencyDI, level or preset is passed on as null, not skipped.
        it.propagateFeatureDownAndLog(it.frequencyDI?.middleLevel?.value, newValue, it.activePreset?.middle, ParameterDefinition.AnalyticsConstants.FREQUENCY_MIDDLE)
    }
}
