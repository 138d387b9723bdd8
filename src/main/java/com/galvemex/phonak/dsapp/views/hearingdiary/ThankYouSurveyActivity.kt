/*
 * Shows a closing screen with two buttons. One opens a link from string resources in whichever app
 * handles ACTION_VIEW. The other, like the back key, force-navigates to the HearingDiary screen
 * through ActivityNavigator with no animation.
 */
package com.galvemex.phonak.dsapp.views.hearingdiary

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName

class ThankYouSurveyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thank_you_survey)

        // Runs after setContentView because the button lookups need the inflated layout.
        setupButtons()
    }

    private fun setupButtons() {
        this.findViewById<Button>(R.id.button_survey).setOnClickListener {
            openSurvey()
        }

        this.findViewById<Button>(R.id.button_done).setOnClickListener {
            openHearingDiaryActivity()
        }
    }

    private fun openSurvey() {
        val resourceLink = resources.getString(R.string.em_hg_sent_feedback_link)
        val uri = Uri.parse(resourceLink)
        val intent = Intent(Intent.ACTION_VIEW, uri)

        // If no installed app can open the link, the tap does nothing instead of failing in
        // startActivity.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * super is not called, so back never just closes this screen and always goes to the diary.
     */
    override fun onBackPressed() {
        openHearingDiaryActivity()
    }

    private fun openHearingDiaryActivity() {
        ActivityNavigator.sharedInstance.forceNavigateTo(ActivityNavigatorName.HearingDiary, this,
                R.anim.no_animation)
    }
}
