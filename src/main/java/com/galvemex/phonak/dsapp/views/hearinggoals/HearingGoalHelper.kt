/*
 * Maps hearing-goal rating kinds to icons and task status codes to display text.
 */
package com.galvemex.phonak.dsapp.views.hearinggoals

import android.content.Context
import com.galvemex.distancesupport.common.dto.RatingKind
import com.galvemex.phonak.dsapp.R

/**
 * NEUTRAL and NEGATIVE have their own icons, and every other kind gets the "better" icon.
 */
val RatingKind.resourceId: Int
    get() = when (this) {
        RatingKind.NEUTRAL -> R.drawable.hearing_goal_q3_same
        RatingKind.NEGATIVE -> R.drawable.hearing_goal_q3_worse
        else -> R.drawable.hearing_goal_q3_better
    }

/**
 * Codes 0 and 1 both give the "new" text. Codes 2, 3 and unmatched codes return fixed English
 * strings rather than resources.
 */
fun getTaskStautsText(context: Context, status: Int): String =
    when (status) {
        0 -> context.getString(R.string.em_hg_details_status_new)
        1 -> context.getString(R.string.em_hg_details_status_new)
        2 -> "Accepted"
        3 -> "Rejected"
        4 -> context.getString(R.string.em_hg_details_status_done)
        else -> "Unknown"
    }
