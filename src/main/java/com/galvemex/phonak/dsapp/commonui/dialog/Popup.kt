/*
 * The primary constructor takes ready strings. The two secondary constructors first resolve string
 * resource ids through the activity, and createSingleButton wraps a one-method callback into a
 * full DialogListener. createDialog inflates a fresh view on every call, fills whichever of the
 * expected views the layout has, and returns an AlertDialog that is not yet shown.
 */
package com.galvemex.phonak.dsapp.commonui.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.galvemex.phonak.dsapp.R

/**
 * Builds an alert dialog from one of the dialog_alert_* layouts: an icon (dialog_icon), a title
 * (dialog_title), a body (dialog_body), a positive button (dialog_positive_button) and, in the
 * two-button layouts, a negative button (dialog_negative_button). The buttons call the listener;
 * closing the dialog is left to the listener.
 */
class Popup(
    private val activity: Activity,
    @LayoutRes private val layoutResId: Int,
    @DrawableRes private val icon: Int,
    private val title: String,
    private val description: String,
    private val positiveButtonLabel: String,
    private val negativeButtonLabel: String?,
    private val listener: DialogListener
) {

    /**
     * onNegativeButtonClicked can only come from a button that exists in the layout and was given
     * a non-null label.
     */
    interface DialogListener {
        fun onPositiveButtonClicked()
        fun onNegativeButtonClicked()
    }

    /**
     * The single-method form taken by createSingleButton, so a caller can pass a lambda.
     */
    fun interface DialogPositiveClickListener {
        fun onPositiveButtonClicked()
    }

    /**
     * activity!! throws NullPointerException for a null activity before any string is resolved,
     * and getString throws Resources.NotFoundException for an id that does not exist.
     */
    constructor(
        activity: Activity?,
        @LayoutRes layoutResId: Int,
        @DrawableRes icon: Int,
        @StringRes title: Int,
        @StringRes description: Int,
        @StringRes positiveButtonLabel: Int,
        @StringRes negativeButtonLabel: Int,
        listener: DialogListener
    ) : this(activity!!, layoutResId, icon, activity.getString(title), activity.getString(description),
        activity.getString(positiveButtonLabel), activity.getString(negativeButtonLabel), listener)

    /** A popup with the positive button alone. */
    constructor(
        activity: Activity?,
        @LayoutRes layoutResId: Int,
        @DrawableRes icon: Int,
        @StringRes title: Int,
        @StringRes description: Int,
        @StringRes buttonLabel: Int,
        listener: DialogListener
    ) : this(activity!!, layoutResId, icon, activity.getString(title), activity.getString(description),
        activity.getString(buttonLabel), null, listener)

    fun createDialog(): AlertDialog {
        // Inflated with a null root, so the root's layout attributes are not applied from a
        // parent; the dialog takes the view as its content below.
        val view = LayoutInflater.from(activity).inflate(layoutResId, null)
        // Every lookup is null-safe, so a layout that lacks one of these ids just leaves that part
        // out and does not crash.
        view.findViewById<ImageView>(R.id.dialog_icon)?.setImageResource(icon)
        view.findViewById<TextView>(R.id.dialog_title)?.text = title
        view.findViewById<TextView>(R.id.dialog_body)?.text = description
        view.findViewById<TextView>(R.id.dialog_positive_button)?.apply {
            text = positiveButtonLabel
            setOnClickListener { listener.onPositiveButtonClicked() }
        }
        view.findViewById<TextView>(R.id.dialog_negative_button)?.apply {
            // With no label the button is hidden and gets no click listener, so a single-button
            // popup on a two-button layout shows the positive button only.
            if (negativeButtonLabel == null) {
                visibility = View.GONE
            } else {
                text = negativeButtonLabel
                setOnClickListener { listener.onNegativeButtonClicked() }
            }
        }
        // The caller must call show() on the returned dialog.
        return AlertDialog.Builder(activity).setView(view).create()
    }

    companion object {
        @JvmStatic
        fun createSingleButton(
            activity: Activity,
            @LayoutRes layoutResId: Int,
            @DrawableRes icon: Int,
            title: String,
            description: String,
            buttonLabel: String,
            listener: DialogPositiveClickListener
        ): Popup = Popup(activity, layoutResId, icon, title, description, buttonLabel, null,
            object : DialogListener {
                // The negative label passed above is null, so createDialog hides that button and
                // the empty onNegativeButtonClicked is never reached through it.
                override fun onPositiveButtonClicked() = listener.onPositiveButtonClicked()
                override fun onNegativeButtonClicked() {}
            })
    }
}
