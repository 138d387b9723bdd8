/*
 * Declares a single setter for a title's text.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common

interface Titled {
    fun setTitle(title: String)
}
