/*
 * A property delegate that makes the owning PresetImpl recompute its modifier features each time
 * the stored value really changes.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ApplicableSidesDelegate<T>(private val initialValue: T, initial: T, private val presetImpl: PresetImpl) : ObservableProperty<T>(initial) {
    /**
     * Returning false for an equal value keeps the old value and skips afterChange, so repeated
     * assignments cause no recompute.
     */
    override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean {
        return oldValue != newValue
    }

    override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
        presetImpl.updateModifierFeatures()
    }
}
