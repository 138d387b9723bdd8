/*
 * Checks that the diary list shows the feedback entries held by the fixture's backend, and that it
 * shows the error text when sign-in fails. setUp creates one account and two final feedback
 * entries owned by it. Each test sets the credentials before building the activity and then waits
 * for the asynchronous load. The list formats each entry as topic, colon, situation, then the
 * rating in parentheses, in the order the backend holds them.
 */
package com.galvemex.phonak.dsapp.views.hearingdiary.hearingdiary;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.galvemex.phonak.dsapp.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackListActivityTest {

    private DistanceSupportFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        fixture.backend.state.addAccount("ann@example.com", "secret");
        // Each entry gets its own id from the backend's nextId counter. Both entries share the
        // owner, the final state, the situation and the rating, so only the topic tells them apart
        // in the asserts.
        for (String topic : new String[] {"Restaurant", "Concert"}) {
            JsonObject feedback = new JsonObject();
            feedback.addProperty("id", fixture.backend.state.nextId("fb"));
            feedback.addProperty("owner", "ann@example.com");
            feedback.addProperty("state", "final");
            feedback.addProperty("topic", topic);
            feedback.addProperty("situation", "noisy");
            feedback.addProperty("rating", "good");
            fixture.backend.state.feedbacks.add(feedback);
        }
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void diaryListsTheFeedbacksTheBackendHolds() {
        AuthenticationHelper.setCredentials("ann@example.com", "secret");
        FeedbackListActivity activity = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.feedback_list);
        // The adapter count reaches 2 only after the asynchronous load has finished.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Restaurant: noisy (good)", list.getAdapter().getItem(0));
        assertEquals("Concert: noisy (good)", list.getAdapter().getItem(1));
        // With entries present, the empty view stays gone. The next test shows the same view also
        // carries the error text.
        assertEquals(View.GONE, activity.findViewById(R.id.feedback_list_empty).getVisibility());
    }

    @Test
    public void failedSignInShowsTheError() {
        // The wrong password makes the sign-in fail, so the list never loads.
        AuthenticationHelper.setCredentials("ann@example.com", "wrong");
        FeedbackListActivity activity = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.feedback_list_empty);
        // The empty view becomes visible only when the error has come back.
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.diaryui_feedbacks_error), error.getText().toString());
    }
}
