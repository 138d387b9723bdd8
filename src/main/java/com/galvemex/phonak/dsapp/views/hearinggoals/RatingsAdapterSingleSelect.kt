/*
 * Lists rating entries as rows where a tap leaves only one entry selected, each row with its text
 * and the icon of its rating kind. Tapping a row clears isSelected on every entry, selects the
 * tapped one, enables nextButton and redraws the list, so only the chosen row shows its selected
 * mark. nextButton is never disabled here.
 */
package com.galvemex.phonak.dsapp.views.hearinggoals

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galvemex.phonak.dsapp.R

class RatingsAdapterSingleSelect(context: Context, private val ratingEntries: List<RatingEntry>, private val nextButton: View) :
    ArrayAdapter<RatingEntry>(context, 0, ratingEntries) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rating = getItem(position)
        // Content and click handling are bound for new and recycled rows alike
        val view = (convertView as? LinearLayout) ?: (LayoutInflater.from(context)
            .inflate(R.layout.singleselect_row, parent, false) as LinearLayout)
        view.apply {

            rating?.let {
                val checkView = findViewById<TextView>(R.id.question_text)
                checkView.text = rating.text

                val typeImage = findViewById<ImageView>(R.id.question_type_image)
                typeImage.setImageDrawable(typeImage.context.getDrawable(rating.ratingKind.resourceId))

                setOnClickListener {
                    ratingEntries.forEach { ratingEntry -> ratingEntry.isSelected = false }

                    rating.isSelected = true
                    nextButton.isEnabled = true
                    // refresh all list items and set them visible/invisible depending on above changes.
                    notifyDataSetChanged()
                }
            }
        }

            rating?.let {
                val selectedImageView = view.findViewById<ImageView>(R.id.question_selected_image)
                // Visibility is set on every bind because a recycled row may still show the mark
                // of the entry it held before.
                selectedImageView.visibility = if(!rating.isSelected) View.INVISIBLE else View.VISIBLE
            }
        return view
    }

}
