package com.galvemex.remotecontrol.implementation.features.presetKit

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class PresetDoOnNotEqual2(private val initialValue: Any?, initial: Any?, private val presetImpl: PresetImpl) : ObservableProperty<Any?>(initial) {
    /**
     * An equal value is rejected here, so updateCanStartAdjustment only runs when the stored value
     * really changes.
     */
    override fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?): Boolean {
        return oldValue != newValue
    }

    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        presetImpl.updateCanStartAdjustment()
    }
}
