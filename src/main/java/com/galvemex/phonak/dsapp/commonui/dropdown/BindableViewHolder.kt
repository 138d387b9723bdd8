package com.galvemex.phonak.dsapp.commonui.dropdown

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the item that a [DropDown] has selected, in the drop-down's closed state.
 */
abstract class BindableViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T?)
}
