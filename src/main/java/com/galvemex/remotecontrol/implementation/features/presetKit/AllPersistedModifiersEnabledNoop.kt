/*
 * A Runnable singleton whose run method does nothing, for places that need a callback but have no
 * work to do.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

internal object AllPersistedModifiersEnabledNoop : Runnable {
    public override fun run() {
    }
}
