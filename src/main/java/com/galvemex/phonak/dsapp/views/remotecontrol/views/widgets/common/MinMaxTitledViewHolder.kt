/*
 * Adds min and max label setters to the title holder; each writes its string straight into the
 * TextView given to the constructor.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common

import android.widget.TextView

open class MinMaxTitledViewHolder (
    tvTitle: TextView,
    private val tvMinLabel: TextView,
    private val tvMaxLabel: TextView
    ) : TitledViewHolder(tvTitle), MinMaxLabels {

    override fun setMinLabel(minLabel: String) {
        tvMinLabel.text = minLabel
    }

    override fun setMaxLabel(maxLabel: String) {
        tvMaxLabel.text = maxLabel
    }
}
