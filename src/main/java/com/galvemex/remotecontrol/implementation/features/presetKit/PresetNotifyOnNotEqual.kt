/*
 * A property delegate that, when the stored value really changes, passes the trackable properties
 * given at construction to PresetImpl's notifierToken.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetTrackableProperty
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class PresetNotifyOnNotEqual<T>(private val initialValue: T, initial: T, private val presetImpl: PresetImpl, private vararg val properties: PresetTrackableProperty) : ObservableProperty<T>(initial) {
    /**
     * Equal values are rejected, so listeners are notified only when the value actually differs.
     */
    override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean {
        return oldValue != newValue
    }

    override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
        // A new list is built from the vararg array on every notification, and if no properties
        // were given, an empty list is sent.
        presetImpl.notifierToken.notify(properties.toList())
    }
}
