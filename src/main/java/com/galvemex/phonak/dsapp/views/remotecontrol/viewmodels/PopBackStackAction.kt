/*
 * Fits wherever a parameterless () -> Unit callback is expected.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

/**
 * No-op callback.
 */
internal object PopBackStackAction : () -> Unit {
    override fun invoke() {
    }
}
