package com.galvemex.phonak.dsapp.commonui.dropdown

/**
 * Told when a [DropDown]'s list opens and closes. The drop-down tells its selected-item view
 * holder when that holder implements it.
 */
interface DropDownListener {
    fun onShow()
    fun onHide()
}
