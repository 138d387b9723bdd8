/*
 * Keys for tracked changes to the preset list and active preset.
 */
package com.galvemex.remotecontrol.interfacemodel.features.presetkit

enum class PresetKitFeatureTrackableProperty {
    Presets,
    Active
}
