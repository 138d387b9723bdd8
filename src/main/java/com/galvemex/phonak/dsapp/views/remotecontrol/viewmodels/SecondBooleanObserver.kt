/*
 * Boolean delegate that triggers the view model's recomputation of active-preset adjustment
 * availability whenever an assignment changes the value; same-value assignments are ignored.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class SecondBooleanObserver(
    initialValue: Boolean,
    private val model: RemoteControlViewModel,
) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (oldValue != newValue) {
            model.updateActivePresetAdjustmentEnabled()
        }
    }
}
