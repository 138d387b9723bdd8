package com.galvemex.remotecontrol.interfacemodel.features.common

/**
 * Something whose changes are sent on only when asked to.
 */
interface Applicable {
    fun applyChanges()
}
