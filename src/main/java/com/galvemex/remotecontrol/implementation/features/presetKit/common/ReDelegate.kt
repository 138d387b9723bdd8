/*
 * Stores a delegated property's value in a map shared by every property that uses it, keyed by
 * property name. provideDelegate writes the initial value once per property, and the returned
 * delegate reads and writes that entry.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit.common

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ReDelegate<ValueType>(
    private val initialValue: ValueType,
    // Map to store the values.
    private val reDelegate: MutableMap<in String, in ValueType>,
    private val onSet: ((Pair<ValueType, ValueType>) -> Unit)? = null
) {

    @Suppress("UNCHECKED_CAST")
    operator fun provideDelegate(
        thisRef: Any?,
        property: KProperty<*>
    ): ReadWriteProperty<Any?, ValueType>{
        reDelegate[property.name] = initialValue

        return object : ReadWriteProperty<Any?, ValueType>{
            override fun getValue(thisRef: Any?, property: KProperty<*>): ValueType {
                // Map.getValue throws NoSuchElementException if the entry was removed from the map
                // after provisioning.
                return reDelegate.getValue(property.name) as ValueType
            }

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: ValueType) {
                // With onSet, every assignment is reported as an old-to-new pair, even when both
                // values are equal.
                if(onSet != null){
                    val oldValue = getValue(thisRef, property)

                    reDelegate[property.name] = value

                    onSet.invoke(oldValue to value)
                }else{
                    reDelegate[property.name] = value
                }
            }
        }
    }

}
