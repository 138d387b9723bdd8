/*
 * Declares toolbar operations: title by resource id, subtitle text, back and menu toggles, and the
 * info icon.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

import android.widget.ImageView

interface IToolbarDelegate {

    fun setTitle(titleId: Int)
    fun setSubtitle(subTitleId: String?)
    fun setBackEnabled(backEnabled: Boolean)
    fun setMenuEnabled(menuEnabled: Boolean)

    fun getInfoIcon(): ImageView
}
