/*
 * Holds a closure; remove() runs it to unregister a handler.
 */
package com.galvemex.remotecontrol.interfacemodel.common

class EventHandlerToken(
    val removalClosure: () -> Unit
) {
    fun remove() = removalClosure.invoke()
}
