/*
 * Pushes a captured bass value down through whichever AdjustmentViewModel it is invoked on.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.distancesupport.common.parameters.ParameterDefinition

internal class PropagateBassDownAction(private val newValue: Float): (AdjustmentViewModel) -> Unit {
    override fun invoke(it: AdjustmentViewModel) {
        // A null frequencyDI, level or preset is passed on as null, not skipped.
        it.propagateFeatureDownAndLog(it.frequencyDI?.bassLevel?.value, newValue, it.activePreset?.bass, ParameterDefinition.AnalyticsConstants.FREQUENCY_BASS)
    }
}
