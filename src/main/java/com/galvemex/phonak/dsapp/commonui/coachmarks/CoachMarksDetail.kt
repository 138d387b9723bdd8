package com.galvemex.phonak.dsapp.commonui.coachmarks

/**
 * A coach-mark page, told when it is the page on show.
 */
interface CoachMarksDetail {
    fun onShow()
}
