/*
 * Backs a nullable BatteryCharge property. Assigning a value equal to the current one, null to
 * null included, is rejected in beforeChange and leaves the stored value alone. Any real change
 * fires the owner's notifierToken after the new value is stored.
 */
package com.galvemex.remotecontrol.implementation.features.batterystate

import com.galvemex.remotecontrol.interfacemodel.features.batterystate.BatteryCharge
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class NotifyOnChangeProperty(
    private val initialValue: BatteryCharge? = null,
    val owner: BatteryStateFeatureImpl
) : ObservableProperty<BatteryCharge?>(initialValue) {
    override fun beforeChange(
        property: KProperty<*>,
        oldValue: BatteryCharge?,
        newValue: BatteryCharge?
    ): Boolean {
        return oldValue != newValue
    }

    override fun afterChange(
        property: KProperty<*>,
        oldValue: BatteryCharge?,
        newValue: BatteryCharge?
    ) {
        owner.notifierToken.notify()
    }
}
