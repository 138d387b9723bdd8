/*
 * Routes the app on launch to its real first screen through the shared ActivityNavigator, always
 * with the slide-in-up animation. A navigator name passed in the extra forces navigation to that
 * screen. Otherwise, a magic link in the intent opens the invite screen when setup reports the
 * device paired, and any other case takes the normal route from Main.
 */
package com.galvemex.phonak.dsapp

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.galvemex.distancesupport.model.setup.SetupProgress
import com.galvemex.phonak.dsapp.navigation.MagicLinkParser
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activityName = intent.getSerializableExtra("EXTRA_ACTIVITY_NAME")

        if (activityName == null) {
            val magicLinkData = MagicLinkParser.parse(this, intent.action, intent.data)
            if (magicLinkData != null && SetupProgress.isPaired()) {
                ActivityNavigator.sharedInstance.startInviteActivityWith(
                    magicLinkData,
                    this,
                    R.anim.slide_in_up
                )
            } else {
                ActivityNavigator.sharedInstance.navigateFrom(
                    ActivityNavigatorName.Main,
                    this,
                    R.anim.slide_in_up
                )
            }
        } else {
            // The extra must hold an ActivityNavigatorName, because the cast throws on any other
            // serializable value.
            ActivityNavigator.sharedInstance.forceNavigateTo(activityName as ActivityNavigatorName, this, R.anim.slide_in_up)
        }
    }
}
