package com.galvemex.remotecontrol.implementation.features.presetKit

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class PresetDoOnNotEqual5(private val initialValue: Any?, initial: Any?, private val presetImpl: PresetImpl) : ObservableProperty<Any?>(initial) {
    /**
     * Returning false on equality vetoes the write, so updateCanStartAdjustment fires only on a
     * real change.
     */
    override fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?): Boolean {
        return oldValue != newValue
    }

    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        presetImpl.updateCanStartAdjustment()
    }
}
