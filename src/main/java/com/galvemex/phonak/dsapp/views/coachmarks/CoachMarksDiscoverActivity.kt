/*
 * Shows the coach-mark slides built from three parallel string and image array resources. When the
 * slider reports through its Callback that the user has finished, the activity records the slides
 * as done and hands navigation to the shared ActivityNavigator under navigatorName. A subclass
 * overrides only navigatorName, to reuse the same slides and leave towards a different next
 * screen.
 */
package com.galvemex.phonak.dsapp.views.coachmarks

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galvemex.distancesupport.model.setup.CoachMarksPreferences
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.coachmarks.CoachMarksSlider
import com.galvemex.phonak.dsapp.commonui.coachmarks.coachMarkDataFromArrayResource
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName

/**
 * The coach-mark slides shown during onboarding. Closing the last slide marks them as done.
 */
open class CoachMarksDiscoverActivity : AppCompatActivity(), CoachMarksSlider.Callback {

    /** The navigator name this screen is left from. */
    protected open val navigatorName = ActivityNavigatorName.CoachMarksDiscover

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coachmarks)
        // The initializer takes the fragment manager, the slide data, this activity as callback, a
        // flag, and the string ids for the previous, next and done labels.
        findViewById<CoachMarksSlider>(R.id.coachmarks_slider).initialize(
            CoachMarksSlider.Initializer(
                supportFragmentManager,
                coachMarkDataFromArrayResource(this, R.array.coachmarks_titles,
                    R.array.coachmarks_texts, R.array.coachmarks_images),
                this, false,
                R.string.rc_coachmarks_previous,
                R.string.rc_coachmarks_next,
                R.string.coachmarks_done))
    }

    override fun onFinish() {
        // The done flag is written before navigateFrom runs.
        CoachMarksPreferences.setCoachMarksDone(this)
        ActivityNavigator.sharedInstance.navigateFrom(navigatorName, this, R.anim.slide_in_up)
        // finish removes the slides from the back stack, so Back from the next screen does not
        // return to them.
        finish()
    }
}
