package com.galvemex.phonak.dsapp.commonui.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.buttons.RoundButton

/**
 * Creates a check box popup dialog.
 *
 * @param context The context.
 * @param titleTextId The title string resource id.
 * @param bodyTextId The body string resource id.
 * @param buttonTextId The button string resource id.
 * @param checkBoxTextId The check box string resource id.
 * @param imageId The drawable resource id used for the image.
 * @param colorId The color resource id used for the buttons.
 * @param checkBoxPopupListener The listener used to get close popup events.
 * @return The check box popup dialog.
 */
fun createCheckBoxPopup(context: Context,
                        titleTextId: Int,
                        bodyTextId: Int,
                        buttonTextId: Int,
                        checkBoxTextId: Int,
                        imageId: Int = R.drawable.icon_info,
                        colorId: Int = R.color.black,
                        checkBoxPopupListener: CheckBoxPopupListener) : AlertDialog {
    // Packs the arguments into CheckBoxPopupParameters. The image defaults to the info icon and
    // the color to black.
    return createCheckBoxPopup(CheckBoxPopupParameters(context, titleTextId, bodyTextId, buttonTextId, checkBoxTextId, imageId, colorId, checkBoxPopupListener))
}

/** This method creates a [AlertDialog] based on the provided [CheckBoxPopupParameters]. */
fun createCheckBoxPopup(checkBoxPopupParameters: CheckBoxPopupParameters) : AlertDialog {
    val layoutInflater = LayoutInflater.from(checkBoxPopupParameters.context)
    // With a null root, layout_ attributes on the layout's root view are ignored. The dialog
    // supplies the parent once setView is called.
    val view = layoutInflater.inflate(R.layout.view_check_box_popup, null)
    val title = view.findViewById<TextView>(R.id.check_box_popup_title)
    val body = view.findViewById<TextView>(R.id.check_box_popup_body)
    val button = view.findViewById<RoundButton>(R.id.check_box_popup_button)
    val checkBox = view.findViewById<CheckBox>(R.id.check_box_popup_check_box)
    val image = view.findViewById<ImageView>(R.id.check_box_popup_image)
    // ContextCompat.getColor throws Resources.NotFoundException for an unknown color id. The one
    // tint is applied to both the button and the check box.
    val color = ColorStateList.valueOf(ContextCompat.getColor(checkBoxPopupParameters.context, checkBoxPopupParameters.colorId))

    title.setText(checkBoxPopupParameters.titleTextId)
    body.setText(checkBoxPopupParameters.bodyTextId)
    button.setText(checkBoxPopupParameters.buttonTextId)
    button.backgroundTintList = color
    checkBox.setText(checkBoxPopupParameters.checkBoxTextId)
    checkBox.buttonTintList = color
    image.setImageResource(checkBoxPopupParameters.imageId)

    // The dismiss listener runs on every dismissal, including back press and outside touch, not
    // only the button. It reads isChecked at that moment, so it reports the final check box state.
    val alertDialog = AlertDialog.Builder(checkBoxPopupParameters.context)
        .setView(view)
        .setOnDismissListener { checkBoxPopupParameters.checkBoxPopupListener.onCheckBoxPopupClose(checkBox.isChecked) }
        .create()

    // This is set after create() because the click handler needs the dialog reference.
    button.setOnClickListener { alertDialog.dismiss() }

    return alertDialog
}
