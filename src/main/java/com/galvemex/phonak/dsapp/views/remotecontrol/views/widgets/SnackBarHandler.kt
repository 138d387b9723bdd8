/*
 * Shows one Material Snackbar at a time, anchored to the given view, in an info (blue) or error
 * colour scheme. Each show call dismisses any visible snackbar, then builds a new one coloured for
 * its type and fills in the message, optional button and duration before showing it.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common.TextSizeHelper

class SnackBarHandler(private val view: View) {

    private enum class SnackbarType {
        INFO,
        ERROR
    }

    private var snackBar: Snackbar? = null

    /**
     * The action only runs if buttonText is non-null, because with no button text no action is
     * attached.
     */
    fun showInfoSnackbar(message: String, duration: Int, buttonText: String? = null, action: () -> Unit) {
        closeSnackbar()
        initSnackbar(SnackbarType.INFO)
        showSnackBar(message, duration, buttonText, action)
    }

    fun showErrorSnackbar(message: String, duration: Int, buttonText: String? = null, action: () -> Unit) {
        closeSnackbar()
        initSnackbar(SnackbarType.ERROR)
        showSnackBar(message, duration, buttonText, action)
    }

    /**
     * The snackbar is only dismissed while it is on screen. The reference is kept, so a later call
     * dismisses nothing new.
     */
    fun closeSnackbar() {
        if (snackBar?.isShown == true) {
            snackBar?.dismiss()
        }
    }

    private fun initSnackbar(type: SnackbarType) {
        // The empty text and LENGTH_LONG are placeholders; showSnackBar replaces both before the
        // snackbar appears.
        snackBar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)
        snackBar?.setActionTextColor(Color.WHITE)
        snackBar?.view?.apply {
            this.setBackgroundColor(
                view.context.getColor(
                if (type == SnackbarType.INFO) R.color.phAlertBlueColor else R.color.phAlertColor
            ))
            this.findViewById<TextView>(R.id.snackbar_text)?.setTextColor(Color.WHITE)
            // The message and button text both get the same small fixed size.
            TextSizeHelper.updateToFixedTextSize(this, R.id.snackbar_text, R.dimen.text_size_small_fixed)
            TextSizeHelper.updateToFixedTextSize(this, R.id.snackbar_action, R.dimen.text_size_small_fixed)
        }
    }

    private fun showSnackBar(message: String, duration: Int, buttonText: String? = null, action: () -> Unit) {
        snackBar?.setText(message)
        buttonText?.also {
            snackBar?.setAction(buttonText) { action() }
        }
        snackBar?.setDuration(duration)
        snackBar?.show()
    }
}
