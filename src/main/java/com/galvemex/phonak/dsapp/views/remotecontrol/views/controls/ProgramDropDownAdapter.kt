/*
 * Gives the drop-down two kinds of holders over the program list: ProgramViewHolder rows inflated
 * from the item layout, and a SelectedProgramViewHolder for the current choice.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

import android.view.LayoutInflater
import android.view.ViewGroup
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.dropdown.DropDownAdapter

class ProgramDropDownAdapter(val list: List<Program>): DropDownAdapter<Program>(list) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_program_item, parent, false)
    return ProgramViewHolder(view)
  }

  override fun onCreateSelectedViewHolder(parent: ViewGroup?): SelectedProgramViewHolder {
    // Throws a NullPointerException if parent is null.
    return SelectedProgramViewHolder(parent!!)
  }
}
