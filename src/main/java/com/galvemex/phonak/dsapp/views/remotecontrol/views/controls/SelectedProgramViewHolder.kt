/*
 * Shows the selected program in the closed drop-down and reacts to it opening and closing. While
 * open it shows an up arrow and a prompt string; on close it restores the down arrow and the
 * remembered program name.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.dropdown.BindableViewHolder
import com.galvemex.phonak.dsapp.commonui.dropdown.DropDownListener

class SelectedProgramViewHolder(view: View) : BindableViewHolder<Program>(view), DropDownListener {

  private val openedImageRes = R.drawable.rc_arrow_dropdown
  private val closedImageRes = R.drawable.rc_arrow_up

  private var imvIconChecked: ImageView = itemView.findViewById<ImageView>(R.id.imv_icon_checked).apply {
    setImageResource(openedImageRes)
  }
  private var tvName: TextView = itemView.findViewById(R.id.tv_name)


  /**
   * Kept so that onHide can restore the name after onShow replaced it with the prompt.
   */
  private var localSelected: Program? = null

  override fun bind(program: Program?) {
    // A null program leaves the old text on screen but still clears localSelected.
    if (program != null) tvName.text = program.name
    localSelected = program
  }

  override fun onShow() {
    imvIconChecked.setImageResource(closedImageRes)
    tvName.setText(R.string.rc_volume_programselection)
  }

  override fun onHide() {
    imvIconChecked.setImageResource(openedImageRes)
    bind(localSelected)
  }
}
