/*
 * Drives the left and right status spinners: init looks both up in the given root view, setStatus
 * passes a mode to one or both sides, and show, hide and hidePartial change their visibility.
 * Every other method throws if called before init, because both spinners are lateinit.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

import android.view.View
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.spinner.DefaultSpinner
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.Side

class RemoteControlConnectionStatusViewControl {

  private lateinit var progressLeft: DefaultSpinner
  private lateinit var progressRight: DefaultSpinner

  fun init(root: View) {
    progressLeft = root.findViewById(R.id.status_spinner_left)
    progressRight = root.findViewById(R.id.status_spinner_right)
  }

  fun setStatus(side: Side, status: Int) {
    when (side) {
      Side.LEFT -> {
        progressLeft.setMode(status)
      }
      Side.RIGHT -> {
        progressRight.setMode(status)
      }
      Side.BOTH -> {
        progressLeft.setMode(status)
        progressRight.setMode(status)
      }
    }
  }

  fun show() {
    progressLeft.visibility = View.VISIBLE
    progressRight.visibility = View.VISIBLE
  }

  fun hide() {
    progressLeft.visibility = View.GONE
    progressRight.visibility = View.GONE
  }


  /**
   * Hides only the sides that did not fail. For example, leftFailed true and rightFailed false
   * leaves the left spinner as it was and hides the right one.
   */
  fun hidePartial(leftFailed: Boolean, rightFailed: Boolean) {
    if (!leftFailed) {
      progressLeft.visibility = View.GONE
    }
    if (!rightFailed) {
      progressRight.visibility = View.GONE
    }
  }
}
