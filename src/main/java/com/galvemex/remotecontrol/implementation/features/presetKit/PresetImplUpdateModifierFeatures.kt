/*
 * Applies a device's modifier levels to a PresetImpl when invoked as a function. Each combined
 * level is handed to updateCombinedFeature together with the preset's matching property and a
 * constructor for its feature object. Mute and vcVolume instead pass left and right levels to
 * updateIndividualFeature. The availability flag is computed from the combined levels in between,
 * and each individual feature gets updateReference called right after its update.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.ModifierLevels
import kotlin.reflect.KMutableProperty0

internal class PresetImplUpdateModifierFeatures(
    private val combinedModifiers: ModifierLevels,
    private val leftModifiers: ModifierLevels?,
    private val rightModifiers: ModifierLevels?
) : (PresetImpl) -> Unit {
    /**
     * Runs inside preset.run, so the property references and the flag assignment all target this
     * preset.
     */
    override fun invoke(preset: PresetImpl) {
        preset.run {
            updateCombinedFeature(
                BassPropertyReference(this).typed(),
                combinedModifiers.bass,
                { BassLevelImplConstructor(it) }
            )
            updateCombinedFeature(
                MiddleProperty(this).typed(),
                combinedModifiers.middle,
                { MiddleLevelImplConstructor(it) }
            )
            updateCombinedFeature(
                TrebleProperty(this).typed(),
                combinedModifiers.treble,
                { TrebleLevelImplConstructor(it) }
            )
            updateCombinedFeature(
                FocusProperty(this).typed(),
                combinedModifiers.focus,
                { FocusLevelImplConstructor(it) }
            )
            // noiseReduction is the only feature here passed as a direct property reference
            // instead of going through a wrapper class and typed().
            updateCombinedFeature(
                this::noiseReduction,
                combinedModifiers.noiseReduction,
                { NoiseReductionLevelImplFactory(it) }
            )
            updateCombinedFeature(
                VolumePropertyReference(this).typed(),
                combinedModifiers.volume,
                { VolumeLevelImplFactory(it) }
            )
            updateCombinedFeature(
                SoftLoudSoundsProperty(this).typed(),
                combinedModifiers.softLoudSounds,
                { SoftLoudSoundsLevelImplConstructor(it) }
            )
            // Only the seven combined levels above count toward this flag; tinnitusNoiser,
            // ambientBalance, mute and vcVolume do not, so a preset with only those levels still
            // gets false.
            hasModifierFeaturesAvailable =
                combinedModifiers.bass != null || combinedModifiers.middle != null || combinedModifiers.treble != null
                    || combinedModifiers.focus != null || combinedModifiers.noiseReduction != null || combinedModifiers.volume != null
                    || combinedModifiers.softLoudSounds != null

                // The extra condition is true when the combined vcVolume level has zero steps; the
                // same check is passed for ambientBalance and vcVolume below.
                updateCombinedFeature(
                    TinnitusNoiserProperty(this).typed(),
                    combinedModifiers.tinnitusNoiser,
                    { TinnitusNoiserLevelImplConstructor(it) },
                    additionalReasonToBeNull = { combinedModifiers.vcVolume.numSteps == 0 }
                )
                updateCombinedFeature(
                    AmbientBalanceProperty(this).typed(),
                    combinedModifiers.ambientBalance,
                    { AmbientBalanceLevelImplConstructor(it) },
                    additionalReasonToBeNull = { combinedModifiers.vcVolume.numSteps == 0 }
                )
            updateIndividualFeature(
                MuteProperty(this).typed(),
                leftModifiers?.mute,
                rightModifiers?.mute,
                { MuteStateConstructor(it) }
            )
            // Called on whatever mute holds after the update; the ?. operator skips it when mute
            // is null.
            this.mute?.updateReference()
            updateIndividualFeature(
                VcVolumeProperty(this).typed(),
                leftModifiers?.vcVolume,
                rightModifiers?.vcVolume,
                { VcVolumeLevelImplConstructor(it) },
                additionalReasonToBeNull = { combinedModifiers.vcVolume.numSteps == 0 }
            )
            this.vcVolume?.updateReference()
        }
    }

    /**
     * The property reference classes are raw Kotlin property references; this gives them the type
     * of the property they stand for.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <F> KMutableProperty0<*>.typed() = this as KMutableProperty0<F>
}
