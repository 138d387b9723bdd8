package com.galvemex.remotecontrol.implementation.features.presetKit

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class PresetObservable1(private val initialValue: Any?, initial: Any?, private val presetImpl: PresetImpl) : ObservableProperty<Any?>(initial) {
    /**
     * No beforeChange override, so every write, even of an equal value, triggers
     * updateCanStartAdjustment.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        presetImpl.updateCanStartAdjustment()
    }
}
