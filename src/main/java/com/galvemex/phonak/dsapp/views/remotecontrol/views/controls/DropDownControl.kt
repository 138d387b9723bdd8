package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

/**
 * Position arguments index into the list last passed to setPrograms.
 */
interface DropDownControl {

  /**
   * Set programs of devices
   */
  fun setPrograms(programs: List<Program>)

  /**
   * Notify ui that data set has changed
   */
  fun notifyChanges()

  /**
   * Program select listener
   */
  fun setProgramSelectListener(listener: (position: Int) -> Unit)

  /**
   * Select program in UI
   */
  fun setSelectedProgram(position: Int)
}
