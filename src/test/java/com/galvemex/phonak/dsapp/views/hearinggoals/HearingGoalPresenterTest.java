/*
 * Tests the hearing goal presenter without any activity. An anonymous view records each callback
 * into the events list: the task or the error for details, "sent" or the error for feedback, and
 * "offline" when the presenter gives up offline. setUp loads the same asset task and account as
 * the activity test. Each test calls the presenter and waits for events to reach the expected
 * size. In the offline test, a reachability observer first confirms that the internet has been
 * reported as interrupted.
 */
package com.galvemex.phonak.dsapp.views.hearinggoals;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.dto.HearingGoalTask;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.reachability.ReachabilityObserver;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HearingGoalPresenterTest {

    private DistanceSupportFixture fixture;
    /**
     * Shared by all the view callbacks. Entries appear in callback order, so indexes match the
     * order of the presenter calls.
     */
    private final List<Object> events = new ArrayList<>();
    private final HearingGoalContract.View view = new HearingGoalContract.View() {
        // Records nothing, so this callback never changes the event counts the tests wait on.
        @Override
        public void finishDueToKnownReason() {
        }

        @Override
        public void finishedBecauseOffline() {
            events.add("offline");
        }

        @Override
        public void acceptTaskFeedbackCompleted(MyPhonakError error) {
            // A successful send is stored as the string "sent", which the assert compares
            // directly.
            events.add(error == null ? "sent" : error);
        }

        @Override
        public void getTaskDetailsCompleted(HearingGoalTask task, MyPhonakError error) {
            events.add(error == null ? task : error);
        }
    };

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        fixture.backend.state.addAccount("ann@example.com", "secret");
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
     * Maps each question id to the ids of its selected ratings. The second question has two ids
     * because it allows more than one. A new map is built on every call.
     */
    private Map<String, List<String>> answers() {
        Map<String, List<String>> answers = new HashMap<>();
        answers.put("q-1", Arrays.asList("r-1"));
        answers.put("q-2", Arrays.asList("r-4", "r-5"));
        return answers;
    }

    /**
     * Reads the backend's copy again on each call, so the asserts see the latest writes.
     */
    private JsonObject backendTask() {
        return fixture.backend.state.tasks.get("rel-1/ep-1/task-1");
    }

    @Test
    public void answeringATaskSendsTheRatingsToTheBackend() {
        HearingGoalPresenter presenter = new HearingGoalPresenter(view);
        presenter.getTaskDetails("rel-1", "ep-1", "task-1");
        await(() -> events.size() == 1);
        // The cast fails if an error arrived instead of the task.
        assertEquals("task-1", ((HearingGoalTask) events.get(0)).getId());

        presenter.acceptTaskFeedback("rel-1", "ep-1", "task-1", answers());
        await(() -> events.size() == 2);
        assertEquals("sent", events.get(1));
        // The submission moves the task to status 4. The offline test shows it still at 1.
        assertEquals(4, backendTask().get("Status").getAsInt());
        JsonObject firstRating = backendTask().getAsJsonArray("Questions").get(0).getAsJsonObject()
                .getAsJsonArray("Ratings").get(0).getAsJsonObject();
        assertEquals("r-1", firstRating.get("Id").getAsString());
        assertTrue(firstRating.get("IsSelected").getAsBoolean());
    }

    @Test
    public void anUnknownTaskReportsAnError() {
        new HearingGoalPresenter(view).getTaskDetails("rel-1", "ep-1", "task-9");
        await(() -> events.size() == 1);
        // The cast itself checks that the event is an error. A task would throw a
        // ClassCastException here.
        assertNotNull((MyPhonakError) events.get(0));
    }

    @Test
    public void offlineTheAnswersAreNotSentAndTheViewIsTold() {
        ConnectivityManager manager = (ConnectivityManager) fixture.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        HearingGoalPresenter presenter = new HearingGoalPresenter(view);
        // A one-element array, so the anonymous observer can write the flag that the await lambda
        // reads.
        boolean[] offline = new boolean[1];
        Factory.instance.getReachability().bindObserver(new ReachabilityObserver() {
            @Override
            public boolean initializeReachability(boolean bluetooth, Reachability internet, String type, String technology) {
                return true;
            }

            @Override
            public void didChangeBluetoothReachability(boolean reachable) {
            }

            @Override
            public void didChangeInternetReachability(Reachability internet, String type, String technology) {
                // The flag is set only on an interrupted report, so other connectivity changes
                // leave it false.
                offline[0] = internet == Reachability.INTERRUPTED;
            }
        });
        // With no active network, the broadcast makes the reachability code see the connection as
        // lost.
        shadowOf(manager).setActiveNetworkInfo(null);
        fixture.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The feedback is sent only after the observer has seen the loss, so the presenter runs in
        // the offline state.
        await(() -> offline[0]);
        presenter.acceptTaskFeedback("rel-1", "ep-1", "task-1", answers());
        await(() -> true);
        // The only event is "offline": no "sent" or error came back.
        assertEquals(Arrays.asList("offline"), events);
        // The task keeps its status of 1, so nothing reached the backend.
        assertEquals(1, backendTask().get("Status").getAsInt());
    }
}
