/*
 * A property delegate that asks the owning PresetImpl to re-evaluate whether an adjustment can
 * start each time the stored value really changes.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class StopAdjustmentExpectedDelegate<T>(private val initialValue: T, initial: T, private val presetImpl: PresetImpl) : ObservableProperty<T>(initial) {
    /**
     * An equal value is rejected here, so the old value stays and updateCanStartAdjustment is not
     * called again.
     */
    override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean {
        return oldValue != newValue
    }

    override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
        presetImpl.updateCanStartAdjustment()
    }
}
