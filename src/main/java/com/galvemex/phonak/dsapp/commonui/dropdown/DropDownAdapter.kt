package com.galvemex.phonak.dsapp.commonui.dropdown

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The items of a [DropDown]: the rows of its list, and the view holder of the selected item that
 * shows while the list is closed. A tap on a row selects that row's item.
 */
abstract class DropDownAdapter<T>(private val items: List<T>) : RecyclerView.Adapter<DropDownViewHolder<T>>() {

    internal var selectedPosition: Int = RecyclerView.NO_POSITION
    internal var onRowTapped: (Int) -> Unit = {}

    abstract override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DropDownViewHolder<T>

    abstract fun onCreateSelectedViewHolder(parent: ViewGroup?): BindableViewHolder<T>

    override fun getItemCount(): Int = items.size

    internal fun getItem(position: Int): T? = items.getOrNull(position)

    override fun onBindViewHolder(holder: DropDownViewHolder<T>, position: Int) {
        holder.bind(items[position], position == selectedPosition)
        holder.itemView.setOnClickListener {
            val tapped = holder.bindingAdapterPosition
            if (tapped != RecyclerView.NO_POSITION) onRowTapped(tapped)
        }
    }
}
