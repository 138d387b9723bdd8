/*
 * Drives the side menu and two web-opener screens under Robolectric, using a
 * DistanceSupportFixture that supplies a context and a backend. The menu test opens the popup from
 * a host screen's home button. It then clicks every entry in order and collects the short class
 * names of the screens those clicks start, so the expected list also fixes the order of the
 * entries. The second test takes the address each web-opener screen hands to a view intent and
 * fetches it over HTTP from the fixture's backend.
 */
package com.galvemex.phonak.dsapp.views.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.ShadowTaskStackStarts;
import com.galvemex.phonak.dsapp.navigation.AppActivityNavigator;
import com.galvemex.phonak.dsapp.views.faq.FAQActivity;
import com.galvemex.phonak.dsapp.views.feedbackweb.FeedbackActivity;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.license.LicenseAgreementsActivity;
import com.galvemex.phonak.dsapp.views.opener.WebOpenerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTaskStackStarts.class)
public class SettingsToolbarFragmentTest {

    @Test
    public void eachSideMenuEntryOpensItsScreen() throws IOException {
        DistanceSupportFixture fixture = new DistanceSupportFixture();
        // Credentials are cleared first so that the entries requiring sign-in route to the profile
        // screen; the expected list depends on that.
        AuthenticationHelper.clearCredentials(fixture.context);
        // The shared navigator is set to the app's own navigator, so menu clicks start real
        // activity intents that the application shadow can report.
        ActivityNavigator.sharedInstance = new AppActivityNavigator();
        LicenseAgreementsActivity activity = Robolectric.buildActivity(LicenseAgreementsActivity.class).setup().get();
        activity.findViewById(R.id.home_button).performClick();
        // The home button opens the menu as a popup window, so its content view comes from the
        // application's latest popup rather than from the activity.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

        // Fifteen entries are clicked but only fourteen names are expected: the legal entry starts
        // nothing, so the null check skips it. It is clicked before the four entries it opens:
        // privacy notice, analytics, about and license agreements.
        int[] entries = {R.id.menuHome, R.id.menuHearingAids, R.id.menuRemoteSupport, R.id.menuHearingDiary,
                R.id.menuHealthyLiving, R.id.menuManageProfile, R.id.menuManageInvites, R.id.menuFAQ,
                R.id.menuFeedback, R.id.menuAppInstructions, R.id.menuLegal, R.id.menuPrivacyNotice,
                R.id.menuAnalytics, R.id.menuAboutApp, R.id.menuLicenseAgreements};
        List<String> opened = new ArrayList<>();
        for (int entry : entries) {
            menu.findViewById(entry).performClick();
            // Idling the main looper runs any work the click posted before the started-activity
            // queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started, or null.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                opened.add(started.getComponent().getShortClassName());
            }
        }
        // Without sign-in, remote support, the diary and the invites ask for it on the profile screen.
        assertEquals("[.views.remotecontrol.RemoteControlActivity, .views.hearingaids.HearingAidsActivity, "
                + ".views.profile.ProfileActivity, .views.profile.ProfileActivity, .views.healthyliving.HealthyLivingActivity, "
                + ".views.profile.ProfileActivity, .views.profile.ProfileActivity, .views.faq.FAQActivity, "
                + ".views.feedbackweb.FeedbackActivity, .views.coachmarks.CoachMarksActivity, "
                + ".views.privacypolicy.PrivacyPolicyActivity, .views.datacollection.LegalAnalyticsActivity, "
                + ".views.aboutapp.AboutActivity, .views.license.LicenseAgreementsActivity]", opened.toString());
        // The legal entry opened its four entries and shows itself open.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menuLicenseAgreements).getVisibility());
        assertTrue(menu.findViewById(R.id.menuLegal).isActivated());
        fixture.close();
    }

    @Test
    public void faqAndFeedbackButtonsOpenThePagesTheBackendServes() throws IOException {
        DistanceSupportFixture fixture = new DistanceSupportFixture();
        // Each screen's page must be served with an HTML heading naming it.
        assertTrue(page(fixture, FAQActivity.class).contains("<h1>FAQ</h1>"));
        assertTrue(page(fixture, FeedbackActivity.class).contains("<h1>Feedback</h1>"));
        fixture.close();
    }

    /** The page at the address the screen's button hands on, fetched from the stand-in (its port). */
    private static String page(DistanceSupportFixture fixture, Class<? extends WebOpenerActivity> screen)
            throws IOException {
        // The screen is taken through its full lifecycle so that its button exists to click.
        WebOpenerActivity activity = Robolectric.buildActivity(screen).setup().get();
        activity.findViewById(R.id.web_opener_button).performClick();
        // The intent is read from this activity's own shadow, not from the application's.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // repoint rewrites the address the screen handed on so the request reaches the fixture's
        // backend; any status other than 200 fails before the body is read.
        HttpURLConnection connection = (HttpURLConnection) new URL(fixture.backend.repoint(view.getDataString())).openConnection();
        assertEquals(200, connection.getResponseCode());
        // try-with-resources closes the stream once the whole body has been read and decoded as
        // UTF-8 for the heading checks.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
