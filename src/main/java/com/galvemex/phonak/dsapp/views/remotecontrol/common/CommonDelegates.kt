package com.galvemex.phonak.dsapp.views.remotecontrol.common

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Returns a delegate which allows to observe value changes. The specified [notifyCallback]
 * is then called on change with the "old" and the "new" value pair.
 *
 * The [initialValue] is set initially without calling the [notifyCallback]
 */
fun <T> notifyOnChange(
  initialValue: T,
  notifyCallback: (oldValue: T, newValue: T) -> Unit
): ReadWriteProperty<Any?, T> = object : ObservableProperty<T>(initialValue) {

  // Assignments equal to the current value by equals() never reach the callback, so reassigning
  // the same value is silent.
  override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
    if (oldValue != newValue)
      notifyCallback(oldValue, newValue)
  }
}

/**
 * Returns a delegate wich enforces that assigned method-references/lambdas get invoked if and only if
 * the delegate was assigned.
 */
fun <P, T : (P) -> Unit> invokeOnceSet(
  initialValue: T,
  argProvider: () -> P
): ReadWriteProperty<Any?, T> = object : ObservableProperty<T>(initialValue) {
  // Every assignment invokes the new lambda with a fresh argProvider() result, even when the same
  // lambda is reassigned; the initial value is never invoked.
  override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
    newValue(argProvider())
  }
}
