/*
 * A function that accepts any value, even null, and does nothing.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

private object NoOpAction : (Any?) -> Unit {
    override fun invoke(p1: Any?) {}
}
