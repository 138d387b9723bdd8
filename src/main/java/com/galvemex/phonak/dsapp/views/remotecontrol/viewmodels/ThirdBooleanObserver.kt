/*
 * Boolean delegate that re-evaluates active-preset adjustment availability on the view model only
 * when an assignment turns the value from true to false or back.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ThirdBooleanObserver(
    initialValue: Boolean,
    private val model: RemoteControlViewModel,
) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (oldValue != newValue) {
            model.updateActivePresetAdjustmentEnabled()
        }
    }
}
