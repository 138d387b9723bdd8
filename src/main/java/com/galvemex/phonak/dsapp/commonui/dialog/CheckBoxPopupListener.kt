package com.galvemex.phonak.dsapp.commonui.dialog

/**
 * Told when a check box popup closes, with the check box's state at that moment.
 */
interface CheckBoxPopupListener {
    fun onCheckBoxPopupClose(checkBoxChecked: Boolean)
}
