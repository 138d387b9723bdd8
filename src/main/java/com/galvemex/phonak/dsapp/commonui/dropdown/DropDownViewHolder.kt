package com.galvemex.phonak.dsapp.commonui.dropdown

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * One row of an open [DropDown]'s list.
 */
abstract class DropDownViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T?, selected: Boolean)
}
