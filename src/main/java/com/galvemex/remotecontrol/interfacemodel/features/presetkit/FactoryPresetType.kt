/*
 * Names three factory preset kinds: restaurant, music and TV.
 */
package com.galvemex.remotecontrol.interfacemodel.features.presetkit

enum class FactoryPresetType {
    RESTAURANT,
    MUSIC,
    TV
}
