/*
 * Each operation reads the base URL from the settings, builds a Retrofit service for it, composes
 * the absolute endpoint URL and enqueues one request with the Bearer header of the given token.
 * The outcome goes to the operation's callback once: the reply body or null, plus a MyPhonakError
 * from a failed response, a transport failure or a missing EMONITOR_URL setting. A missing URL is
 * reported at once on the caller's thread, before any request is made; other outcomes arrive from
 * the Retrofit callback. No state is kept between calls, so every call needs the settings and a
 * token.
 */
package com.galvemex.distancesupport.manager.ds.emonitor;

import android.content.Context;

import com.galvemex.distancesupport.common.dto.FeedbackInfo;
import com.galvemex.distancesupport.common.dto.FeedbackMessage;
import com.galvemex.distancesupport.common.dto.HearingGoalTask;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.manager.ds.common.BackendClient;
import com.galvemex.distancesupport.manager.emonitor.AcceptTaskFeedbackCallback;
import com.galvemex.distancesupport.manager.emonitor.EMonitorManager;
import com.galvemex.distancesupport.manager.emonitor.GetTaskDetailsCallback;
import com.galvemex.distancesupport.manager.emonitor.ReadFeedbackMessagesCallback;
import com.galvemex.distancesupport.manager.emonitor.ReadFeedbacksCallback;
import com.galvemex.distancesupport.manager.emonitor.SendFeedbackCallback;
import com.galvemex.distancesupport.manager.emonitor.SendFeedbackMessageCallback;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Client of the e-monitor backend: hearing-goal tasks and their feedback, and the hearing diary.
 * Tasks come in the language of the default locale.
 */
public class EMonitorManagerDS implements EMonitorManager {

    /**
     * Settings key of the base URL; BackendClient.baseUrl trims a trailing '/' and throws if the
     * value is missing or empty.
     */
    private static final String EMONITOR_URL = "EMONITOR_URL";

    public EMonitorManagerDS(Context context) {
    }

    @Override
    public void sendFeedback(Map<String, Object> settings, String authenticationToken,
                             FeedbackInfo feedbackInfo, final SendFeedbackCallback callback) {
        // A missing EMONITOR_URL lands in the catch and is reported at once with a null result.
        try {
            String base = BackendClient.baseUrl(settings, EMONITOR_URL);
            // POSTs to <base>/feedbacks; because baseUrl has trimmed any trailing slash, the path
            // never gets a double '/'.
            BackendClient.enqueue(api(base).sendFeedback(base + "/feedbacks", BackendClient.bearer(authenticationToken), feedbackInfo),
                    new BackendClient.Result<FeedbackInfo>() {
                        @Override
                        public void done(FeedbackInfo created, MyPhonakError error) {
                            // created is null on error, and also on a 2xx reply that has no
                            // content.
                            callback.sendFeedbackCompleted(created, error);
                        }
                    });
        } catch (MyPhonakError error) {
            callback.sendFeedbackCompleted(null, error);
        }
    }

    @Override
    public void readFeedbacks(Map<String, Object> settings, String authenticationToken, ReadFeedbacksCallback callback) {
        // Open feedbacks are those with state pending; the diary below asks for final ones through
        // the same helper.
        readFeedbacks(settings, authenticationToken, "pending", callback);
    }

    @Override
    public void readHearingDiary(Map<String, Object> settings, String authenticationToken, ReadFeedbacksCallback callback) {
        readFeedbacks(settings, authenticationToken, "final", callback);
    }

    private void readFeedbacks(Map<String, Object> settings, String authenticationToken, String state,
                               final ReadFeedbacksCallback callback) {
        try {
            String base = BackendClient.baseUrl(settings, EMONITOR_URL);
            // The state is appended as a query string to the @Url, giving
            // <base>/feedbacks?state=final for the diary.
            BackendClient.enqueue(api(base).readFeedbacks(base + "/feedbacks?state=" + state, BackendClient.bearer(authenticationToken)),
                    new BackendClient.Result<List<FeedbackInfo>>() {
                        @Override
                        public void done(List<FeedbackInfo> feedbacks, MyPhonakError error) {
                            // feedbacks is null on error; on success it is the list Gson read, in
                            // the order of the JSON array.
                            callback.readFeedbacksCompleted(feedbacks, error);
                        }
                    });
        } catch (MyPhonakError error) {
            callback.readFeedbacksCompleted(null, error);
        }
    }

    /**
     * The task details and the answer post of acceptTaskFeedback address the same task path, built
     * by taskUrl.
     */
    @Override
    public void getTaskDetails(Map<String, Object> settings, String authenticationToken,
                               String relationshipId, String explorationPeriodId, String taskId,
                               final GetTaskDetailsCallback callback) {
        try {
            String base = BackendClient.baseUrl(settings, EMONITOR_URL);
            // The locale query carries the BCP 47 tag of the default locale, such as de-CH for
            // German as used in Switzerland; the tag is read anew on each call.
            String url = taskUrl(base, relationshipId, explorationPeriodId, taskId)
                    + "?locale=" + Locale.getDefault().toLanguageTag();
            BackendClient.enqueue(api(base).getTask(url, BackendClient.bearer(authenticationToken)),
                    new BackendClient.Result<HearingGoalTask>() {
                        @Override
                        public void done(HearingGoalTask task, MyPhonakError error) {
                            callback.getTaskDetailsCallback(task, error);
                        }
                    });
        } catch (MyPhonakError error) {
            callback.getTaskDetailsCallback(null, error);
        }
    }

    @Override
    public void acceptTaskFeedback(Map<String, Object> settings, String authenticationToken,
                                   String relationshipId, String explorationPeriodId, String taskId,
                                   Map<String, List<String>> answers, final AcceptTaskFeedbackCallback callback) {
        try {
            String base = BackendClient.baseUrl(settings, EMONITOR_URL);
            // The answers go to the task URL plus /feedback; the callback receives only an error,
            // which is null on success.
            String url = taskUrl(base, relationshipId, explorationPeriodId, taskId) + "/feedback";
            BackendClient.enqueue(api(base).acceptTaskFeedback(url, BackendClient.bearer(authenticationToken), answers),
                    new BackendClient.Result<Void>() {
                        @Override
                        public void done(Void body, MyPhonakError error) {
                            callback.acceptTaskFeedbackCompleted(error);
                        }
                    });
        } catch (MyPhonakError error) {
            callback.acceptTaskFeedbackCompleted(error);
        }
    }

    @Override
    public void readFeedbackMessages(Map<String, Object> settings, String authenticationToken,
                                     String relationshipId, String feedbackId,
                                     final ReadFeedbackMessagesCallback callback) {
        try {
            String base = BackendClient.baseUrl(settings, EMONITOR_URL);
            // Reads and sends share messagesUrl, so both address
            // <base>/relationships/<relationshipId>/feedbacks/<feedbackId>/messages.
            BackendClient.enqueue(api(base).readMessages(messagesUrl(base, relationshipId, feedbackId), BackendClient.bearer(authenticationToken)),
                    new BackendClient.Result<List<FeedbackMessage>>() {
                        @Override
                        public void done(List<FeedbackMessage> messages, MyPhonakError error) {
                            callback.readFeedbackMessagesCompleted(messages, error);
                        }
                    });
        } catch (MyPhonakError error) {
            callback.readFeedbackMessagesCompleted(null, error);
        }
    }

    @Override
    public void sendFeedbackMessage(Map<String, Object> settings, String authenticationToken,
                                    String relationshipId, String feedbackId, String message,
                                    final SendFeedbackMessageCallback callback) {
        try {
            String base = BackendClient.baseUrl(settings, EMONITOR_URL);
            // The message is wrapped as a JSON object with a single text field.
            BackendClient.enqueue(api(base).sendMessage(messagesUrl(base, relationshipId, feedbackId),
                    BackendClient.bearer(authenticationToken), Collections.singletonMap("text", message)),
                    new BackendClient.Result<Void>() {
                        @Override
                        public void done(Void body, MyPhonakError error) {
                            callback.sendFeedbackMessageCompleted(error);
                        }
                    });
        } catch (MyPhonakError error) {
            callback.sendFeedbackMessageCompleted(error);
        }
    }

    /**
     * Builds a new Retrofit service on each call; all of them share the single OkHttp client of
     * BackendClient and its 30-second timeouts.
     */
    private static EMonitorApi api(String base) {
        return BackendClient.create(base, EMonitorApi.class);
    }

    /**
     * Ids are inserted as given: ids r1, p2 and t3 give
     * <base>/relationships/r1/explorationperiods/p2/tasks/t3.
     */
    private static String taskUrl(String base, String relationshipId, String explorationPeriodId, String taskId) {
        return base + "/relationships/" + relationshipId + "/explorationperiods/" + explorationPeriodId + "/tasks/" + taskId;
    }

    private static String messagesUrl(String base, String relationshipId, String feedbackId) {
        return base + "/relationships/" + relationshipId + "/feedbacks/" + feedbackId + "/messages";
    }
}
