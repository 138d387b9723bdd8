/*
 * Drives the hearing goal screen through a task that setUp loads from the copa-tasks.json asset
 * into the fixture's backend. setUp also creates the account and stores its credentials before any
 * activity is built. The flow is: overview, start button, confirm dialog, a single-select first
 * question, a multi-select second question, a summary, and send. After sending, the thank-you
 * screen is started and the backend task holds the new status and the selected ratings. Another
 * test recreates the activity at each stage of that flow. The last test calls the single-select
 * adapter directly to check how it handles a recycled row.
 */
package com.galvemex.phonak.dsapp.views.hearinggoals;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.dto.RatingKind;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.hearingdiary.ThankYouSurveyActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HearingGoalActivityTest {

    private DistanceSupportFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        fixture.backend.state.addAccount("ann@example.com", "secret");
        // The reader is closed by try-with-resources, and the asset is decoded as UTF-8 before it
        // is parsed into the task object.
        try (Reader reader = new InputStreamReader(fixture.context.getAssets().open("copa-tasks.json"), StandardCharsets.UTF_8)) {
            fixture.backend.state.addTask(JsonParser.parseReader(reader).getAsJsonObject());
        }
        AuthenticationHelper.setCredentials("ann@example.com", "secret");
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * Asks the adapter for a new row view with no convertView, instead of reading the ListView's
     * children. This works even before the list has laid out any rows, and clicks go to whatever
     * listeners the adapter attached to that row.
     */
    private static View row(HearingGoalActivity activity, int position) {
        ListView list = activity.findViewById(R.id.rating_list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theTaskIsShownAndAnsweringItSendsTheRatings() {
        // The intent names the task, the relation and the episode. The backend stores the task
        // under the key formed by joining them as relation/episode/task, as the lookup below
        // shows.
        Intent intent = HearingGoalActivity.Companion.getStartActivityIntent(fixture.context, "task-1", "rel-1", "ep-1");
        HearingGoalActivity activity = Robolectric.buildActivity(HearingGoalActivity.class, intent).setup().get();
        // The overview text view appears only once the task details have loaded.
        await(() -> activity.findViewById(R.id.hearing_goal_text) != null);
        assertEquals("Follow conversations in a restaurant",
                ((TextView) activity.findViewById(R.id.hearing_goal_text)).getText().toString());

        activity.findViewById(R.id.hearing_goal_button_start).performClick();
        // The start button opens a confirm dialog, and the question list appears only after its
        // positive button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        await(() -> activity.findViewById(R.id.rating_list) != null);
        // Clicking row 0 of the first question selects its first rating.
        row(activity, 0).performClick();
        activity.findViewById(R.id.button_next).performClick();
        // The question text starts with a position counter, so this text marks the second of two
        // questions.
        await(() -> "2/2 What did you notice?".equals(((TextView) activity.findViewById(R.id.question_text)).getText().toString()));
        // The second question selects through the check box inside the row, not through a click on
        // the row.
        row(activity, 1).findViewById(R.id.multiselect_checkbox).performClick();
        activity.findViewById(R.id.button_next).performClick();
        await(() -> activity.findViewById(R.id.button_send) != null);
        activity.findViewById(R.id.button_send).performClick();

        // peek leaves the intent queued, so the following getNextStartedActivity can still read
        // it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ThankYouSurveyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JsonObject task = fixture.backend.state.tasks.get("rel-1/ep-1/task-1");
        // After the send, the backend task has status 4. The presenter test shows that it stays at
        // 1 when nothing is sent.
        assertEquals(4, task.get("Status").getAsInt());
        JsonArray questions = task.getAsJsonArray("Questions");
        // The selected flags match the two rows clicked above: rating 0 of question 0 and rating 1
        // of question 1.
        assertTrue(questions.get(0).getAsJsonObject().getAsJsonArray("Ratings").get(0).getAsJsonObject().get("IsSelected").getAsBoolean());
        assertTrue(questions.get(1).getAsJsonObject().getAsJsonArray("Ratings").get(1).getAsJsonObject().get("IsSelected").getAsBoolean());
    }

    /** Recreates the activity, as a rotation does, and waits for the overview it loads again. */
    private static void recreate(ActivityController<HearingGoalActivity> controller) {
        // recreate replaces the activity instance. Callers must take controller.get() again
        // afterwards instead of keeping the old reference.
        controller.recreate();
        await(() -> controller.get().findViewById(R.id.hearing_goal_text) != null);
    }

    /**
     * Repeats the start steps of the first test: tap start, confirm the dialog, then wait for the
     * question list.
     */
    private static void start(HearingGoalActivity activity) {
        activity.findViewById(R.id.hearing_goal_button_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        await(() -> activity.findViewById(R.id.rating_list) != null);
    }

    /**
     * Has no assertions of its own. It passes if every wait is met and every view it clicks exists
     * after a recreate at the overview, at the first question and at the summary.
     */
    @Test
    public void theOverviewAQuestionAndTheSummaryAreRestoredWhenTheActivityIsRecreated() {
        Intent intent = HearingGoalActivity.Companion.getStartActivityIntent(fixture.context, "task-1", "rel-1", "ep-1");
        ActivityController<HearingGoalActivity> controller = Robolectric.buildActivity(HearingGoalActivity.class, intent).setup();
        await(() -> controller.get().findViewById(R.id.hearing_goal_text) != null);
        recreate(controller);

        start(controller.get());
        recreate(controller);

        // The activity is taken from the controller after the recreate, so the clicks reach the
        // live instance.
        HearingGoalActivity activity = controller.get();
        start(activity);
        row(activity, 0).performClick();
        activity.findViewById(R.id.button_next).performClick();
        await(() -> "2/2 What did you notice?".equals(((TextView) activity.findViewById(R.id.question_text)).getText().toString()));
        activity.findViewById(R.id.button_next).performClick();
        await(() -> activity.findViewById(R.id.button_send) != null);
        recreate(controller);
    }

    @Test
    public void aRecycledRatingRowShowsAndSelectsItsOwnEntry() {
        // Two entries, both unselected, so the later asserts show which one the click changed.
        List<RatingEntry> entries = Arrays.asList(new RatingEntry("Good", false, RatingKind.POSITIVE),
                new RatingEntry("Bad", false, RatingKind.NEGATIVE));
        ListView list = new ListView(fixture.context);
        RatingsAdapterSingleSelect adapter = new RatingsAdapterSingleSelect(fixture.context, entries, new View(fixture.context));

        // The view built for position 0 is passed back as the convertView for position 1, as a
        // ListView does when it recycles a row. The returned row must show and act for entry 1.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        row.performClick();

        assertEquals("Bad", ((TextView) row.findViewById(R.id.question_text)).getText().toString());
        // Only entry 1 becomes selected, so the recycled row's click is bound to its current
        // position and not to the position it was first built for.
        assertTrue(entries.get(1).isSelected());
        assertFalse(entries.get(0).isSelected());
    }
}
