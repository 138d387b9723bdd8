package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.ModifierLevels
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.LevelImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.featureTypes.MuteState

/**
 * Applies the combined modifiers to the shared level features and the left and right modifiers to
 * the per-side features of a preset.
 */
internal class PresetImplUpdateModifierFeatures1(
    private val combinedModifiers: ModifierLevels,
    private val leftModifiers: ModifierLevels?,
    private val rightModifiers: ModifierLevels?
) : (PresetImpl) -> Unit {
    override fun invoke(preset: PresetImpl) {
        preset.run {
            updateCombinedFeature(
                this::bass,
                combinedModifiers.bass,
                ::LevelImpl
            )
            updateCombinedFeature(
                this::middle,
                combinedModifiers.middle,
                ::LevelImpl
            )
            updateCombinedFeature(
                this::treble,
                combinedModifiers.treble,
                ::LevelImpl
            )
            updateCombinedFeature(
                this::focus,
                combinedModifiers.focus,
                ::LevelImpl
            )
            updateCombinedFeature(
                this::noiseReduction,
                combinedModifiers.noiseReduction,
                ::LevelImpl
            )
            updateCombinedFeature(
                this::volume,
                combinedModifiers.volume,
                ::LevelImpl
            )
            updateCombinedFeature(
                this::softLoudSounds,
                combinedModifiers.softLoudSounds,
                ::LevelImpl
            )
            // Only these seven combined levels set the flag; tinnitusNoiser, ambientBalance, mute
            // and vcVolume do not count.
            hasModifierFeaturesAvailable =
                combinedModifiers.bass != null || combinedModifiers.middle != null || combinedModifiers.treble != null
                    || combinedModifiers.focus != null || combinedModifiers.noiseReduction != null || combinedModifiers.volume != null
                    || combinedModifiers.softLoudSounds != null

                // The step check is a lambda, so vcVolume is read only if updateCombinedFeature
                // invokes it.
                updateCombinedFeature(
                    this::tinnitusNoiser,
                    combinedModifiers.tinnitusNoiser,
                    ::LevelImpl,
                    mayChangeNumSteps = { combinedModifiers.vcVolume.numSteps == 0 }
                )
                updateCombinedFeature(
                    this::ambientBalance,
                    combinedModifiers.ambientBalance,
                    ::LevelImpl,
                    mayChangeNumSteps = { combinedModifiers.vcVolume.numSteps == 0 }
                )
            // A null modifier list on one side passes null for that side only.
            updateIndividualFeature(
                this::mute,
                leftModifiers?.mute,
                rightModifiers?.mute,
                ::MuteState
            )
            // Runs after the update so it works on the newly assigned mute; skipped when the
            // preset has no mute.
            this.mute?.updateReference()
            updateIndividualFeature(
                this::vcVolume,
                leftModifiers?.vcVolume,
                rightModifiers?.vcVolume,
                ::LevelImpl,
                mayChangeNumSteps = { combinedModifiers.vcVolume.numSteps == 0 }
            )
            this.vcVolume?.updateReference()
        }
    }
}
