/*
 * Each test builds an onboarding activity with Robolectric after RecordingNavigator has been
 * installed, so navigation is only recorded. It presses the screen's continue control and checks
 * the preference the screen stores and the navigator's last call. The fixture is created before
 * the navigator and closed after each test.
 */
package com.galvemex.phonak.dsapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.preferences.AnalyticsPreferences;
import com.galvemex.distancesupport.common.preferences.IntroductionPreferences;
import com.galvemex.distancesupport.common.preferences.PrivacyPolicyPreferences;
import com.galvemex.distancesupport.model.setup.CoachMarksPreferences;
import com.galvemex.distancesupport.model.setup.SetupProgress;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.RecordingNavigator;
import com.galvemex.phonak.dsapp.views.bluetoothclassicpairing.BluetoothClassicPairingSettingsActivity;
import com.galvemex.phonak.dsapp.views.coachmarks.CoachMarksActivity;
import com.galvemex.phonak.dsapp.views.coachmarks.CoachMarksDiscoverActivity;
import com.galvemex.phonak.dsapp.views.datacollection.LegalAnalyticsActivity;
import com.galvemex.phonak.dsapp.views.introduction.IntroductionActivity;
import com.galvemex.phonak.dsapp.views.privacypolicy.PrivacyPolicyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each onboarding screen records its step and hands on to the navigator from its own name.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingScreensTest {

    private DistanceSupportFixture fixture;
    private RecordingNavigator navigator;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        // Installed for each test, so every test starts with an empty calls list.
        navigator = RecordingNavigator.install();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * Builds the screen and runs its full setup, clicks the given view, and returns the activity
     * for further checks.
     */
    private <T extends Activity> T click(Class<T> screen, int buttonId) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        activity.findViewById(buttonId).performClick();
        return activity;
    }

    @Test
    public void introductionIsShownOnce() {
        click(IntroductionActivity.class, R.id.introduction_button);
        assertTrue(IntroductionPreferences.isIntroductionAlreadyShown(fixture.context));
        assertEquals("from Introduction", navigator.last());
    }

    @Test
    public void theLastCoachMarkSlideEndsTheCoachMarks() {
        // Both screens go through the same three-slide loop. The loop's element type requires
        // CoachMarksActivity to be a CoachMarksDiscoverActivity.
        for (Class<? extends CoachMarksDiscoverActivity> screen : new Class[]{CoachMarksDiscoverActivity.class, CoachMarksActivity.class}) {
            CoachMarksDiscoverActivity activity = Robolectric.buildActivity(screen).setup().get();
            // Lets posted main-looper work finish, so the slides are ready before next is looked
            // up.
            shadowOf(Looper.getMainLooper()).idle();
            View next = activity.findViewById(R.id.next);
            for (int slide = 0; slide < 3; slide++) {
                // For the discover screen the done flag must stay false before each of the three
                // taps; for CoachMarksActivity the check is skipped, because the discover run has
                // already set the flag.
                assertFalse(CoachMarksPreferences.isCoachMarksDone(activity) && screen == CoachMarksDiscoverActivity.class);
                next.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(CoachMarksPreferences.isCoachMarksDone(activity));
        }
        // Exactly one from-call per screen, named after it, in loop order.
        assertEquals("[from CoachMarksDiscover, from CoachMarks]", navigator.calls.toString());
    }

    @Test
    public void acceptingThePrivacyNotice() {
        // A fresh fixture starts with the notice still to be accepted.
        assertTrue(PrivacyPolicyPreferences.isPrivacyAcceptanceNeedsToBeAccepted(fixture.context));
        click(PrivacyPolicyActivity.class, R.id.privacy_accept_button);
        assertFalse(PrivacyPolicyPreferences.isPrivacyAcceptanceNeedsToBeAccepted(fixture.context));
        assertEquals("from PrivacyNotice", navigator.last());
    }

    @Test
    public void theDataCollectionChoiceIsStoredAndTheToolbarHiddenUntilThen() {
        LegalAnalyticsActivity activity = Robolectric.buildActivity(LegalAnalyticsActivity.class).setup().get();
        // While the data-collection choice has not been made, the toolbar is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbarfragment).getVisibility());
        ((CompoundButton) activity.findViewById(R.id.analytics_behavioural_switch)).setChecked(false);
        // Only behavioural collection was switched off before continuing; the asserts show that
        // usage collection stays enabled and behavioural collection is stored as disabled.
        activity.findViewById(R.id.analytics_continue_button).performClick();
        assertFalse(AnalyticsPreferences.isAnalyticsDecisionNeedsToBeDone(activity));
        assertTrue(AnalyticsPreferences.isAnalyticsUsageDataCollectionEnabled(activity));
        assertFalse(AnalyticsPreferences.isAnalyticsBehaviouralDataCollectionEnabled(activity));
        assertEquals("from DataCollection", navigator.last());

        // A second launch after the choice is stored shows the toolbar, and back from there
        // navigates to Home instead of from the screen.
        LegalAnalyticsActivity fromMenu = Robolectric.buildActivity(LegalAnalyticsActivity.class).setup().get();
        assertEquals(View.VISIBLE, fromMenu.findViewById(R.id.toolbarfragment).getVisibility());
        fromMenu.onBackPressed();
        assertEquals("to Home", navigator.last());
    }

    @Test
    public void classicBluetoothIsAcceptedByGoingOn() {
        assertFalse(SetupProgress.isClassicBluetoothAccepted(fixture.context));
        // Pressing next is what records the acceptance.
        click(BluetoothClassicPairingSettingsActivity.class, R.id.bt_classic_next_button);
        assertTrue(SetupProgress.isClassicBluetoothAccepted(fixture.context));
        assertEquals("from BluetoothClassic", navigator.last());
    }
}
