/*
 * Declares one call that sets a title plus min and max label text.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common

interface AdjustmentTitledItem {
    fun setLabels(title: String, minLabel: String, maxLabel: String)
}
