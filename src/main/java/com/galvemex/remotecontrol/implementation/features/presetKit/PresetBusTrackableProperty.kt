package com.galvemex.remotecontrol.implementation.features.presetKit

/**
 * Phases of an active preset switch, in the order they are sent.
 */
enum class PresetBusTrackableProperty{
    EXPECT_ACTIVE_PRESET_CHANGE,
    ACTIVE_PRESET_CHANGED // Used to indicate that the actual change happened.
}
