package com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures

import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierTemplateIdentifier

/**
 * One modifier template (A or B) of a preset.
 */
interface ModifierTemplate {
    val id: ModifierTemplateIdentifier
    val symbolicName: String

    fun select()
}
