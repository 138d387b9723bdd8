package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetTrackableProperty
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class PresetNotifyOnNotEqual(private val initialValue: Any?, initial: Any?, private val presetImpl: PresetImpl, private vararg val properties: PresetTrackableProperty) : ObservableProperty<Any?>(initial) {
    override fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?): Boolean {
        return oldValue != newValue
    }

    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        // All listed properties go out together in one notify call; with none given, notify
        // receives an empty list.
        presetImpl.notifierToken.notify(properties.toList())
    }
}
