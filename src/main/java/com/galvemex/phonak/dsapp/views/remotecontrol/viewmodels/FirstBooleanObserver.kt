/*
 * Boolean delegate that asks the view model to recompute whether active-preset adjustment is
 * enabled, but only when an assignment actually flips the value.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class FirstBooleanObserver(
    initialValue: Boolean,
    private val model: RemoteControlViewModel,
) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (oldValue != newValue) {
            model.updateActivePresetAdjustmentEnabled()
        }
    }
}
