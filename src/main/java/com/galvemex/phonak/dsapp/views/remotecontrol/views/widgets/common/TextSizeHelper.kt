/*
 * Forces fixed text sizes taken from a dimension resource. updateModifierTemplateSelection casts
 * the selection to View, throwing ClassCastException if it is not one, then resizes its left_text
 * and right_text children.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.modeselection.ModifierTemplateSelection

object TextSizeHelper {

    fun updateToFixedTextSize(root: View, textId: Int, dimensId: Int) {
        // A missing id is skipped; getDimension returns pixels, hence COMPLEX_UNIT_PX.
        root.findViewById<TextView>(textId)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, root.resources.getDimension(dimensId))
    }

    fun updateModifierTemplateSelection(mts: ModifierTemplateSelection, dimensId: Int) {
        val view = mts as View
        updateToFixedTextSize(view, R.id.left_text, dimensId)
        updateToFixedTextSize(view, R.id.right_text, dimensId)
    }
}
