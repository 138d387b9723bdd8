/*
 * Fills a title and its min and max labels in one setLabels call, passing each string to the
 * inherited setter that writes that TextView.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common

import android.widget.TextView

class AdjustmentItemLabeledViewHolder(
    tvTitle: TextView,
    tvMinLabel: TextView,
    tvMaxLabel: TextView,
) : MinMaxTitledViewHolder(tvTitle, tvMinLabel, tvMaxLabel), AdjustmentTitledItem  {

    override fun setLabels(title: String, minLabel: String, maxLabel: String) {
        setTitle(title)
        setMinLabel(minLabel)
        setMaxLabel(maxLabel)
    }
}
