/*
 * Clears the muted flag on both the lvalue and rvalue of an individual modifier feature's level,
 * and is used as a plain function value.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.featureTypes.MuteState
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.IndividualModifierFeature

object UnmuteIndividualLevels :
    (IndividualModifierFeature<MuteState, Unit>) -> Unit {
    override fun invoke(feature: IndividualModifierFeature<MuteState, Unit>) {
        feature.level.apply {
            // A null side is skipped, so a feature with only one side unmutes just that side.
            lvalue?.muted = false
            rvalue?.muted = false
        }
    }
}
