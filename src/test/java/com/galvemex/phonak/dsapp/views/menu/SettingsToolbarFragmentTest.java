package com.galvemex.phonak.dsapp.views.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.RecordingNavigator;
import com.galvemex.phonak.dsapp.views.license.LicenseAgreementsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsToolbarFragmentTest {

    @Test
    public void eachSideMenuEntryOpensItsScreen() {
        RecordingNavigator navigator = RecordingNavigator.install();
        LicenseAgreementsActivity activity = Robolectric.buildActivity(LicenseAgreementsActivity.class).setup().get();
        activity.findViewById(R.id.home_button).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

        int[] entries = {R.id.menuHome, R.id.menuHearingAids, R.id.menuRemoteSupport, R.id.menuHearingDiary,
                R.id.menuHealthyLiving, R.id.menuManageProfile, R.id.menuManageInvites, R.id.menuFAQ,
                R.id.menuFeedback, R.id.menuAppInstructions, R.id.menuLegal, R.id.menuPrivacyNotice,
                R.id.menuAnalytics, R.id.menuAboutApp, R.id.menuLicenseAgreements};
        for (int entry : entries) {
            menu.findViewById(entry).performClick();
        }
        assertEquals("[to Home, to HearingAid, to RemoteSupportHome, to HearingDiary, to HealthyLiving, to Profile, "
                + "to ManageInvite, to Faq, to FeedbackWeb, to CoachMarks, to PrivacyNotice, to DataCollection, "
                + "to AboutApp, to LicenseAgreements]", navigator.calls.toString());
        // The legal entry opened its four entries and shows itself open.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menuLicenseAgreements).getVisibility());
        assertTrue(menu.findViewById(R.id.menuLegal).isActivated());
    }
}
