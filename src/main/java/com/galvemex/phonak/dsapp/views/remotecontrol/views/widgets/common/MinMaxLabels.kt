/*
 * Declares separate setters for a min label's and a max label's text.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common

interface MinMaxLabels {
    fun setMinLabel(minLabel: String)
    fun setMaxLabel(maxLabel: String)
}
