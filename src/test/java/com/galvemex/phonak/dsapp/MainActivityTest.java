/*
 * Checks where MainActivity routes depending on its start intent. Every test gets a new
 * DistanceSupportFixture and installs AppActivityNavigator as the shared navigator. start() only
 * creates MainActivity and reads the short class name of the activity it started. tearDown clears
 * stored credentials and closes the fixture.
 */
package com.galvemex.phonak.dsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.galvemex.phonak.dsapp.navigation.AppActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTaskStackStarts.class)
public class MainActivityTest {

    private DistanceSupportFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        // The navigator is a static shared instance, so it is replaced before MainActivity is
        // created and routes through it.
        ActivityNavigator.sharedInstance = new AppActivityNavigator();
    }

    @After
    public void tearDown() {
        AuthenticationHelper.clearCredentials(fixture.context);
        fixture.close();
    }

    /** Starts MainActivity with the intent; the class name of the screen it opens. */
    private String start(Intent intent) {
        // Only create() is run, so the routing being checked must already happen during creation.
        Robolectric.buildActivity(MainActivity.class, intent.setClass(fixture.context, MainActivity.class)).create();
        // The short class name is relative to the package, hence the leading dot in the expected
        // names.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void aNotificationsScreenNameOpensThatScreen() {
        // With credentials stored, the HearingDiary screen name in EXTRA_ACTIVITY_NAME opens
        // FeedbackListActivity.
        AuthenticationHelper.setCredentials("ann@example.com", "secret");
        assertEquals(".views.hearingdiary.hearingdiary.FeedbackListActivity",
                start(new Intent().putExtra("EXTRA_ACTIVITY_NAME", ActivityNavigatorName.HearingDiary)));
    }

    @Test
    public void aStartOrAnInviteLinkBeforePairingGoesOnFromMain() {
        // With nothing paired, both a plain start and a view intent carrying an invite link lead
        // to IntroductionActivity. Each start() builds a new MainActivity and takes the next
        // started intent in order.
        assertEquals(".views.introduction.IntroductionActivity", start(new Intent()));
        assertEquals(".views.introduction.IntroductionActivity",
                start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://care.example/phonakCare/link?id=r-1"))));
    }
}
