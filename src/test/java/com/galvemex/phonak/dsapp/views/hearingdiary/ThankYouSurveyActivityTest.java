/*
 * Checks the survey and exit buttons of the thank-you screen. The survey button starts a view
 * intent for the feedback link only once an activity that accepts https links is registered. Done
 * and back both lead to the hearing diary, as recorded by the navigator.
 */
package com.galvemex.phonak.dsapp.views.hearingdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.RecordingNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThankYouSurveyActivityTest {

    @Test
    public void surveyOpensInABrowserAndDoneOrBackReturnsToTheDiary() {
        // The navigator is installed before the activity is built. Its calls list is compared as
        // text at the end.
        RecordingNavigator navigator = RecordingNavigator.install();
        ThankYouSurveyActivity activity = Robolectric.buildActivity(ThankYouSurveyActivity.class).setup().get();

        // no browser: the tap does nothing
        activity.findViewById(R.id.button_survey).performClick();
        // With no matching activity registered, the tap starts nothing, so no started intent is
        // queued.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers an activity with a view filter for the https scheme, so the package manager
        // can resolve the survey intent on the next tap.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        activity.findViewById(R.id.button_survey).performClick();
        Intent survey = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity also takes the intent off the queue. The check is that its data
        // is exactly the parsed link string.
        assertEquals(Uri.parse(activity.getString(R.string.em_hg_sent_feedback_link)), survey.getData());

        activity.findViewById(R.id.button_done).performClick();
        activity.onBackPressed();
        // Done and back each add the same entry, so the list holds it twice, in click order.
        assertEquals("[force HearingDiary, force HearingDiary]", navigator.calls.toString());
    }
}
