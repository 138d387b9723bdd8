/*
 * Represents a fitted preset that may carry an automat feature. The constructor requires the
 * FITTED_PRESET type and creates the automat only when the program instance key's program type is
 * AUTO; modifierTemplates is set in every case. update refreshes PresetImpl state first, then the
 * automat if present. Equality also compares automats while hashCode stays PresetImpl's, which
 * stays consistent because equal objects also pass PresetImpl equality.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.audiologicalcore.Side
import com.galvemex.remotecontrol.DeviceInfo
import com.galvemex.remotecontrol.Preset
import com.galvemex.remotecontrol.PresetKitService
import com.galvemex.remotecontrol.PresetType
import com.galvemex.remotecontrol.ProgramType
import com.galvemex.remotecontrol.SoundType
import com.galvemex.remotecontrol.TuningService
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.AutomatFeatureImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierTemplatesFeatureImpl
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FittedPreset

class FittedPresetImpl(preset: Preset, presetKitService: PresetKitService, tuningService: TuningService,
                 deviceInfo: DeviceInfo, applicableSides: List<Side>,
                 presetBus: PresetBus) : PresetImpl(preset, presetKitService, tuningService, deviceInfo, applicableSides, presetBus),
    FittedPreset {

    override var automat: AutomatFeatureImpl? = null

    init {
        require(preset.presetType == PresetType.FITTED_PRESET)
        val programInstanceKey = preset.programInstanceKey
        // Non-AUTO presets keep automat null, so update skips it and equals compares null with
        // null.
        if (programInstanceKey.programType == ProgramType.AUTO){
            // Starts at the preset's dominant sound type, UNDEFINED without one.
            automat = AutomatFeatureImpl(preset.dominantSoundType?.unboxed ?: SoundType.UNDEFINED)
        }
        modifierTemplates = ModifierTemplatesFeatureImpl(presetTuningService, preset)
    }

    override fun update(from: Preset) {
        super.update(from)
        automat?.update(from)
    }

    override fun equals(other: Any?): Boolean {
        return other is FittedPresetImpl && automat == other.automat && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

}
