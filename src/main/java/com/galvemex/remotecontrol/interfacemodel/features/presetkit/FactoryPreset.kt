/*
 * Marks a preset as a factory preset; it redeclares the nullable modifierTemplates property
 * unchanged.
 */
package com.galvemex.remotecontrol.interfacemodel.features.presetkit

import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplatesFeature

interface FactoryPreset : Preset {
    override val modifierTemplates: ModifierTemplatesFeature?
}
