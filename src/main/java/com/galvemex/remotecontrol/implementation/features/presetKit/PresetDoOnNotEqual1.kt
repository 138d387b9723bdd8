package com.galvemex.remotecontrol.implementation.features.presetKit

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class PresetDoOnNotEqual1(private val initialValue: Any?, initial: Any?, private val presetImpl: PresetImpl) : ObservableProperty<Any?>(initial) {
    /**
     * Returning false for an equal value rejects the write, so updateCanStartAdjustment is skipped
     * for no-op assignments.
     */
    override fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?): Boolean {
        return oldValue != newValue
    }

    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        presetImpl.updateCanStartAdjustment()
    }
}
