package com.galvemex.phonak.dsapp.commonui.dropdown

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvemex.phonak.dsapp.R

/**
 * Shows the selected item; a tap opens the list of all items below it, and a tap on a row selects
 * that row, closes the list and tells the item-selected listener the row's position.
 */
class DropDown @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val selectedContainer: ViewGroup
    private val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
    private val popup = PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    private var adapter: DropDownAdapter<*>? = null
    private var selectedViewHolder: BindableViewHolder<*>? = null
    private var bindSelected: () -> Unit = {}
    private var selectedPosition = RecyclerView.NO_POSITION
    private var onItemSelected: (Int) -> Unit = {}

    init {
        LayoutInflater.from(context).inflate(R.layout.commonui_drop_down, this, true)
        selectedContainer = findViewById(R.id.drop_down_selected)
        popup.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.commonui_drop_down_background)))
        popup.isOutsideTouchable = true
        popup.setOnDismissListener { (selectedViewHolder as? DropDownListener)?.onHide() }
        setOnClickListener { if (popup.isShowing) hide() else show() }
    }

    fun setDropDownAdapter(adapter: DropDownAdapter<*>) {
        @Suppress("UNCHECKED_CAST")
        attach(adapter as DropDownAdapter<Any?>)
    }

    private fun <T> attach(adapter: DropDownAdapter<T>) {
        this.adapter = adapter
        adapter.selectedPosition = selectedPosition
        adapter.onRowTapped = { position ->
            setSelectedItem(position)
            hide()
            onItemSelected(position)
        }
        // A holder may use the container's own views (the layout's imv_icon_checked and tv_name)
        // or bring a view of its own, which replaces the previous holder's.
        selectedViewHolder?.itemView?.let { if (it !== selectedContainer) selectedContainer.removeView(it) }
        val holder = adapter.onCreateSelectedViewHolder(selectedContainer)
        if (holder.itemView !== selectedContainer && holder.itemView.parent == null) selectedContainer.addView(holder.itemView)
        selectedViewHolder = holder
        bindSelected = { holder.bind(adapter.getItem(selectedPosition)) }
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                if (this@DropDown.adapter === adapter) bindSelected()
            }
        })
        list.adapter = adapter
        bindSelected()
    }

    fun setSelectedItem(position: Int) {
        selectedPosition = position
        // The adapter's change also rebinds the selected item.
        adapter?.let {
            it.selectedPosition = position
            it.notifyDataSetChanged()
        }
    }

    fun setOnItemSelected(listener: (Int) -> Unit) {
        onItemSelected = listener
    }

    private fun show() {
        if (adapter == null || !isEnabled) return
        popup.width = width
        popup.showAsDropDown(this)
        (selectedViewHolder as? DropDownListener)?.onShow()
    }

    /** Closes the list, if it is open. */
    fun hide() {
        if (popup.isShowing) popup.dismiss()
    }
}
