package com.galvemex.remotecontrol.implementation.features.presetKit.common

import kotlin.properties.Delegates
import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The new value is always stored, even an equal one; only the callback is skipped when old and new
 * are equal.
 */
inline fun <T> doOnChange(initialValue: T, crossinline notifyCallback: (T, T) -> Unit): ReadWriteProperty<Any?, T> {
    return Delegates.observable(initialValue) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            notifyCallback(oldValue, newValue)
        }
    }
}

/** Calls onChange when assigning a new value that is not equal to the current value. */
inline fun <T> doOnNotEqual(initialValue: T, crossinline onChange: ((Pair<T, T>) -> Unit)): ReadWriteProperty<Any?, T>{
    return object : ObservableProperty<T>(initialValue) {
        /**
         * Returning false discards an equal value entirely, so the existing instance is kept.
         */
        override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean = oldValue != newValue
        override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) = onChange(oldValue to newValue)
    }
}


/**
 * Delegate for lateinit properties that still needs to know if their value was altered to trigger side effects. Reading
 * the property before any value has been set throws an [UninitializedPropertyAccessException].
 *
 * The first set only stores the value. Every later set calls [beforeChange], which prevents the change by returning
 * `false` if the new value equals the current one; otherwise the new value is stored and [afterChange] is called.
 *
 * @param onChange Callback is triggered if new value does not equal old.
 */
fun <T : Any> lateinitDoOnNotEqual(onChange: ((Pair<T, T>) -> Unit)) = object : ReadWriteProperty<Any?, T> {
    lateinit var value: T

    protected fun beforeChange(oldValue: T, newValue: T): Boolean = oldValue != newValue

    /**
     * This method is called after the value of the property has been changed.
     *
     * @param oldValue the value of the property before the change.
     * @param newValue the value of the property after the change.
     */
    protected fun afterChange(oldValue: T, newValue: T) = onChange(oldValue to newValue)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T{
        return value
    }


    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // The first set has no old value to compare, so it stores without calling onChange.
        if(this::value.isInitialized){
            val oldValue = this.value
            val shouldProcess = beforeChange(oldValue, value)
            if(!shouldProcess){
                return
            }
            // Stored before the callback, so onChange reading the property already sees the new
            // value.
            this.value = value
            afterChange(oldValue, value)
        }else{
            this.value = value
        }
    }

}
