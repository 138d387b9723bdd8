/*
 * Lists rating entries as checkbox rows where any number can be checked. A tap writes the checkbox
 * state straight into that entry's isSelected, so the caller reads the selection back from the
 * same list it passed in. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.galvemex.phonak.dsapp.views.hearinggoals

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.galvemex.phonak.dsapp.R

class RatingsAdapterMultiSelect(context: Context, ratingEntries: List<RatingEntry>) :
        ArrayAdapter<RatingEntry>(context, 0, ratingEntries) {

    private class ViewHolder internal constructor() {
        lateinit var checkbox: CheckBox
        lateinit var text: TextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rating = getItem(position)
        val viewHolder: ViewHolder
        val result: View
        if (convertView != null) {
            // A recycled row was inflated here and already carries its ViewHolder in the tag.
            viewHolder = convertView.tag as ViewHolder
            result = convertView
        } else {
            viewHolder = ViewHolder()
            val inflater = LayoutInflater.from(context)
            result = inflater.inflate(R.layout.multiselect_row, parent, false)
            viewHolder.checkbox = result.findViewById<View>(R.id.multiselect_checkbox) as CheckBox
            viewHolder.text = result.findViewById<View>(R.id.multiselect_title) as TextView
            result.tag = viewHolder
        }

        val checkbox = viewHolder.checkbox
        checkbox.isChecked = rating?.isSelected ?: false
        // The listener is replaced on every bind, so a recycled row updates the entry it now
        // shows, not the one it showed before.
        checkbox.setOnClickListener {
            val cb = it as? CheckBox
            if (cb != null) {
                rating?.isSelected = cb.isChecked
            }
        }

        viewHolder.text.text = rating?.text

        return result
    }
}
