/*
 * Holds a non-null value set after construction and lets callers queue work for it. Each
 * assignment runs every queued task with the new value, and tasks stay queued, so they run again
 * on later assignments.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.common.delegates

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class QueueableLateinit<T : Any> : ReadWriteProperty<Any, T> {

    // Every assignment runs all queued tasks with the new value.
    private var value: T? by Delegates.observable(null) { _, _, v ->
        tasks.forEach {
            it(v!!)
        }
    }

    internal val tasks = mutableListOf<T.() -> Unit>()

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        // Reading before any assignment throws.
        return value ?: throw UninitializedPropertyAccessException()
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        this.value = value
    }

    fun isInitialized(): Boolean {
        return value != null
    }

    fun enqueue(task: T.() -> Unit) {
        tasks.add(task)
    }

    /**
     * Tasks run directly here are never queued, so later assignments do not repeat them.
     */
    fun run(task: T.() -> Unit) {
        if(isInitialized()) {
            task(value!!)
        } else {
            enqueue(task)
        }
    }
}
