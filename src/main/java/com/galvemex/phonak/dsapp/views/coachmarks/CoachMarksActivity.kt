package com.galvemex.phonak.dsapp.views.coachmarks

import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName

/**
 * The same slides, opened again from the side menu ("App instructions").
 */
class CoachMarksActivity : CoachMarksDiscoverActivity() {
    override val navigatorName = ActivityNavigatorName.CoachMarks
}
