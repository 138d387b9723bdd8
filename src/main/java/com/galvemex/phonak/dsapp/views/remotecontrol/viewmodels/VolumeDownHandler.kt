/*
 * Writes a stored per-side volume into a modifier feature's level steps, handling each side on its
 * own.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.IndividualModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level

private class VolumeDownHandler(private val volume: SideRelated.Individual<Float?>) :
    (IndividualModifierFeature<out Level, Unit>) -> Unit {

    /**
     * A side is left unchanged when its stored volume or its level entry is null; for example, a
     * left volume of 3.0 sets the left valueInSteps to 3.0.
     */
    override fun invoke(target: IndividualModifierFeature<out Level, Unit>) {

        val level = target.level

        // The volume values are Float, while valueInSteps is a Double.
        volume.defactoLValue?.toDouble()?.let { currentLeftLevel ->
            level.lvalue?.valueInSteps = currentLeftLevel
        }

        volume.defactoRValue?.toDouble()?.let { currentRightLevel ->
            level.rvalue?.valueInSteps = currentRightLevel
        }
    }
}
