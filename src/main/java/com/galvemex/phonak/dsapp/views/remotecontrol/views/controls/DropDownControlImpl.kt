/*
 * Connects the DropDown widget to DropDownControl: setPrograms builds a new ProgramDropDownAdapter
 * and hands it to the widget, and selection and listener calls pass straight through.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

import com.galvemex.phonak.dsapp.commonui.dropdown.DropDown

class DropDownControlImpl(private val ddvPrograms: DropDown) : DropDownControl {

  private lateinit var adapter: ProgramDropDownAdapter

  /**
   * Call only after setPrograms, because adapter is lateinit and is assigned only there.
   */
  override fun notifyChanges() { adapter.notifyDataSetChanged() }

  override fun setPrograms(programs: List<Program>) {
    adapter = ProgramDropDownAdapter(programs)
    ddvPrograms.setDropDownAdapter(adapter)
  }

  override fun setSelectedProgram(position: Int) {
    ddvPrograms.setSelectedItem(position)
  }

  override fun setProgramSelectListener(listener: (position: Int) -> Unit) {
    ddvPrograms.setOnItemSelected(listener)
  }
}
