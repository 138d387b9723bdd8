package com.galvemex.remotecontrol.interfacemodel.features.common

/**
 * Something that keeps a reference state and can return to it.
 */
interface Resettable {
    val hasResettableChanges: Boolean

    fun updateReference()

    fun resetChangesToReference()
}
