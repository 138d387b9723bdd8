package com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures

/**
 * Which modifier template: A, B or none.
 */
enum class ModifierTemplateIdentifier {
    A,
    B,
    NONE
}
