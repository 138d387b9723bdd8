/*
 * A property delegate that asks PresetImpl to re-evaluate whether an adjustment can start after
 * every assignment. Because beforeChange is not overridden, this also happens when the new value
 * equals the old one.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class IsActiveDelegate<T>(private val initialValue: T, initial: T, private val presetImpl: PresetImpl) : ObservableProperty<T>(initial) {
    override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
        presetImpl.updateCanStartAdjustment()
    }
}
