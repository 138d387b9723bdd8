/*
 * Shared action whose invocation does nothing, passed where a () -> Unit is expected.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

object InitializationMessageBarAction : () -> Unit {
    override fun invoke() {
    }
}
