package com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures

/**
 * What changed in a [ModifierTemplatesFeature].
 */
enum class ModifierTemplatesFeatureTrackableProperty {
    AvailableTemplates,
    SelectedTemplate
}
