/*
 * Binds one program row in the drop-down list: it shows the name, shows a check mark only on the
 * selected row and sets the row's layout direction from the text direction.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.BidiFormatter
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.dropdown.DropDownViewHolder

class ProgramViewHolder(view: View) : DropDownViewHolder<Program>(view) {

  private var imvIconChecked: ImageView = itemView.findViewById(R.id.imv_icon_checked)
  private var tvName: TextView = itemView.findViewById(R.id.tv_name)

  override fun bind(program: Program?, selected: Boolean) {
    // A null program throws IllegalArgumentException.
    tvName.text = requireNotNull(program).name

    if (selected) {
      imvIconChecked.setImageResource(R.drawable.rc_check)
      imvIconChecked.visibility = View.VISIBLE
    } else {
      imvIconChecked.setImageResource(0)
      // INVISIBLE rather than GONE keeps the icon's space, so unselected names line up with the
      // selected one.
      imvIconChecked.visibility = View.INVISIBLE
    }

    val bidiFormatter = BidiFormatter.getInstance()
    // Set on every bind, so each row follows the current RTL or LTR context.
    if (bidiFormatter.isRtlContext) {
      itemView.layoutDirection = View.LAYOUT_DIRECTION_RTL
    } else {
      itemView.layoutDirection = View.LAYOUT_DIRECTION_LTR
    }
  }
}
