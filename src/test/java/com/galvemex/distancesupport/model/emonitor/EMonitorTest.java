/*
 * Tests the eMonitor task flow against the fixture's backend: fetching a task, sending feedback
 * and failing to sign in. setUp registers one account and loads a task from the copa-tasks.json
 * asset into the backend state. getTask wraps the callback-based getTaskDetails into a blocking
 * call, and both tests go through it. The credentials set through AuthenticationHelper before the
 * fetch decide whether the backend answers with the task or with an error.
 */
package com.galvemex.distancesupport.model.emonitor;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.dto.HearingGoalTask;
import com.galvemex.distancesupport.common.dto.QuestionKind;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.hearinggoals.HearingGoalTaskParser;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EMonitorTest {

    /**
     * Rebuilt before each test and closed after it, so no backend state carries from one test to
     * the next.
     */
    private DistanceSupportFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        fixture.backend.state.addAccount("ann@example.com", "secret");
        // The same asset that HearingGoalTaskParser reads in the first test is loaded into the
        // backend, which is why the fetched task can be compared with the parsed one.
        try (Reader reader = new InputStreamReader(fixture.context.getAssets().open("copa-tasks.json"), StandardCharsets.UTF_8)) {
            fixture.backend.state.addTask(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * Slot 0 holds the task, slot 1 the error and slot 2 a completion flag; the flag is needed
     * because a callback with both task and error null would otherwise look like no callback at
     * all.
     */
    private Object[] getTask() {
        Object[] result = new Object[3];
        Factory.instance.getEmonitor().getTaskDetails("rel-1", "ep-1", "task-1", (task, error) -> {
            result[0] = task;
            result[1] = error;
            result[2] = true;
        });
        // Blocks until the callback has set the flag, whatever the outcome.
        await(() -> result[2] != null);
        return result;
    }

    @Test
    public void taskIsFetchedAndItsFeedbackSent() throws Exception {
        AuthenticationHelper.setCredentials("ann@example.com", "secret");
        // The expected task is built from the asset on the device side, independently of the
        // backend fetch.
        HearingGoalTask asset = new HearingGoalTaskParser(fixture.context).parseHearingGoal();

        Object[] fetched = getTask();
        assertNull(fetched[1]);
        HearingGoalTask task = (HearingGoalTask) fetched[0];
        assertEquals(asset, task);
        assertEquals(QuestionKind.GENEREAL, task.getQuestions().get(0).getQuestionType());
        // A freshly loaded task reports status 1; after feedback the same fetch reports 4.
        assertEquals(1, task.getStatus());

        // Keys are question ids and values are the chosen rating ids; q-2 carries two ratings to
        // cover multiple selections.
        Map<String, List<String>> answers = new HashMap<>();
        answers.put("q-1", Collections.singletonList("r-1"));
        answers.put("q-2", Arrays.asList("r-4", "r-5"));
        MyPhonakError[] sent = new MyPhonakError[1];
        boolean[] done = new boolean[1];
        Factory.instance.getEmonitor().acceptTaskFeedback("rel-1", "ep-1", "task-1", answers, error -> {
            sent[0] = error;
            done[0] = true;
        });
        await(() -> done[0]);
        assertNull(sent[0]);

        // The task is fetched again so that the assertions see the backend's state after the
        // feedback was stored.
        task = (HearingGoalTask) getTask()[0];
        assertEquals(4, task.getStatus());
        // Only the first rating of the first question is expected to be selected after feedback;
        // the second stays unselected.
        assertTrue(task.getQuestions().get(0).getRatings().get(0).isSelected());
        assertFalse(task.getQuestions().get(0).getRatings().get(1).isSelected());
    }

    @Test
    public void failedSignInReachesTheWaitingCaller() {
        // The password differs from the one registered in setUp, so sign-in fails before any task
        // is requested.
        AuthenticationHelper.setCredentials("ann@example.com", "wrong");
        Object[] fetched = getTask();
        // The failure reaches the waiting callback as an error with no task, rather than leaving
        // getTask waiting.
        assertNull(fetched[0]);
        assertNotNull(fetched[1]);
    }
}
