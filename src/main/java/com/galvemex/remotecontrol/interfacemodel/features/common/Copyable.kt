package com.galvemex.remotecontrol.interfacemodel.features.common

/**
 * Something that can make an independent copy of itself.
 */
interface Copyable<out T> {
    fun copy(): T
}
