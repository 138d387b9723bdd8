package com.galvemex.phonak.dsapp.commonui.dialog

import android.content.Context
import com.galvemex.phonak.dsapp.R

/**
 * Parameters used to create a check box popup dialog.
 *
 * @param context The context.
 * @param titleTextId The title string resource id.
 * @param bodyTextId The body string resource id.
 * @param buttonTextId The button string resource id.
 * @param checkBoxTextId The check box string resource id.
 * @param imageId The drawable resource id used for the image.
 * @param colorId The color resource id used for the buttons.
 * @param checkBoxPopupListener The listener used to get close popup events.
 */
data class CheckBoxPopupParameters(val context: Context,
                                    val titleTextId: Int,
                                    val bodyTextId: Int,
                                    val buttonTextId: Int,
                                    val checkBoxTextId: Int,
                                    val imageId: Int = R.drawable.icon_info,
                                    val colorId: Int = R.color.black,
                                    val checkBoxPopupListener: CheckBoxPopupListener)
