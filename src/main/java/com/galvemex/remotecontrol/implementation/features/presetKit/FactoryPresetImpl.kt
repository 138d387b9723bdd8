/*
 * Represents a factory preset. The constructor throws IllegalArgumentException unless the Preset's
 * type is FACTORY_PRESET, then sets the inherited modifierTemplates from presetTuningService and
 * the preset. This class does not override update, so PresetImpl's update applies unchanged.
 * Equality requires the same class plus PresetImpl equality, and hashing reuses PresetImpl's hash.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.audiologicalcore.Side
import com.galvemex.remotecontrol.DeviceInfo
import com.galvemex.remotecontrol.Preset
import com.galvemex.remotecontrol.PresetKitService
import com.galvemex.remotecontrol.PresetType
import com.galvemex.remotecontrol.TuningService
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierTemplatesFeatureImpl
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FactoryPreset

class FactoryPresetImpl(preset: Preset, presetKitService: PresetKitService, tuningService: TuningService,
                  deviceInfo: DeviceInfo, applicableSides: List<Side>,
                  presetBus: PresetBus) : PresetImpl(preset, presetKitService, tuningService, deviceInfo, applicableSides, presetBus),
    FactoryPreset {

    init {
        require(preset.presetType == PresetType.FACTORY_PRESET)
        modifierTemplates = ModifierTemplatesFeatureImpl(presetTuningService, preset)
    }

    override fun equals(other: Any?): Boolean {
        return other is FactoryPresetImpl && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

}
