package com.galvemex.remotecontrol.interfacemodel.features.presetkit

import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.PresetCustomizationFeature

/**
 * A preset the user made; it can be renamed, overwritten and deleted.
 */
interface CustomPreset : Preset {
    val presetCustomization: PresetCustomizationFeature?
}
