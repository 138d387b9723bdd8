package com.galvemex.remotecontrol.interfacemodel.features.common

/**
 * Something whose state is refreshed from a source value.
 */
interface Updatable<in T> {
    fun update(from: T)
}
