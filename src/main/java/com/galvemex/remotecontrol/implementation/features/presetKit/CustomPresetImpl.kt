/*
 * Represents a custom preset. The constructor throws IllegalArgumentException unless the Preset's
 * type is CUSTOM_PRESET, then attaches a customization feature built from the inherited
 * presetRcPrivateKitService. update refreshes PresetImpl state first and then the customization
 * feature. Equality adds a class check to PresetImpl's equality, and hashing reuses PresetImpl's
 * hash, so equal objects still share a hash.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.audiologicalcore.Side
import com.galvemex.remotecontrol.DeviceInfo
import com.galvemex.remotecontrol.Preset
import com.galvemex.remotecontrol.PresetKitService
import com.galvemex.remotecontrol.PresetType
import com.galvemex.remotecontrol.TuningService
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.PresetCustomizationFeatureImpl
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.CustomPreset

class CustomPresetImpl(preset: Preset, presetKitService: PresetKitService,
                  tuningService: TuningService, deviceInfo: DeviceInfo, applicableSides: List<Side>,
                  presetBus: PresetBus) : PresetImpl(preset, presetKitService, tuningService, deviceInfo, applicableSides, presetBus),
    CustomPreset {

    override var presetCustomization: PresetCustomizationFeatureImpl? = null
        /**
         * Only module code can replace or clear the feature; update skips it while it is null.
         */
        internal set

    init {
        require(preset.presetType == PresetType.CUSTOM_PRESET)
        presetCustomization = PresetCustomizationFeatureImpl(
            presetRcPrivateKitService, this, true)
    }

    override fun update(from: Preset) {
        super.update(from)

        presetCustomization?.update(from)
    }

    override fun equals(other: Any?): Boolean {
        return other is CustomPresetImpl && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
