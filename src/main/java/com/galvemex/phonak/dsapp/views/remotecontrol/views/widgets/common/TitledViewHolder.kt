/*
 * Wraps the title TextView and sets its text or its visibility, which takes the View visibility
 * constants.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common

import android.widget.TextView

open class TitledViewHolder(private val tvTitle: TextView) : Titled  {

    override fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setVisability(visibility: Int) {
        tvTitle.visibility = visibility
    }
}
