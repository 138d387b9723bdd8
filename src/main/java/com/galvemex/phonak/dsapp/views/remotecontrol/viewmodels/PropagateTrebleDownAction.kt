/*
 * Pushes a captured treble value down through whichever AdjustmentViewModel it is invoked on.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.distancesupport.common.parameters.ParameterDefinition

internal class PropagateTrebleDownAction(private val newValue: Float): (AdjustmentViewModel) -> Unit {
    override fun invoke(it: AdjustmentViewModel) {
        // A null frequencyDI, level or preset is passed on as null, not skipped.
        it.propagateFeatureDownAndLog(it.frequencyDI?.trebleLevel?.value, newValue, it.activePreset?.treble, ParameterDefinition.AnalyticsConstants.FREQUENCY_TREBLE)
    }
}
