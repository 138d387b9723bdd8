/*
 * Serializes e-monitor service calls behind authentication. Each public request method only
 * appends a typed request, with its payload and the caller's callback, to a list, and the first
 * request added to an empty list binds this object as an authentication observer. When
 * authentication reports a started state with a token, the head of the list is sent through the
 * manager with a fresh copy of the configuration parameters. Manager completions are posted to the
 * main looper, where the head request's callback gets the result, the head is removed, and the
 * next request is sent or the observer is unbound. Two helpers read HI state or wearing time JSON
 * from monitoring and hand it to the uploader without using the queue.
 */
package com.galvemex.distancesupport.model.emonitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.distancesupport.common.dto.FeedbackInfo;
import com.galvemex.distancesupport.common.dto.FeedbackMessage;
import com.galvemex.distancesupport.common.dto.HearingGoalTask;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.manager.emonitor.EMonitorManager;
import com.galvemex.distancesupport.manager.uploader.UploadManager;
import com.galvemex.distancesupport.model.authentication.Authentication;
import com.galvemex.distancesupport.model.authentication.AuthenticationObserver;
import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.distancesupport.model.uploader.Uploader;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.model.monitoring.Monitoring;
import com.galvemex.remotesupport.model.monitoring.ReadHiStateJsonCallback;
import com.galvemex.remotesupport.model.monitoring.ReadWearingTimeJsonCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EMonitor wraps EMonitorManager to communicate with backend e-Monitor service.
 * The role of EMonitor is to bind Authentication as observer before request, then unbind Authentication after receiving server response.
 * EMonitor queues requests from caller and process them one by one.
 * A request is composed by request type, payload and callback, respectively used to indicate API (without authentication token) to call, pass parameters and send response.
 */
public class EMonitor implements AuthenticationObserver,
        com.galvemex.distancesupport.manager.emonitor.SendFeedbackCallback,
        com.galvemex.distancesupport.manager.emonitor.ReadFeedbacksCallback,
        com.galvemex.distancesupport.manager.emonitor.ReadFeedbackMessagesCallback,
        com.galvemex.distancesupport.manager.emonitor.SendFeedbackMessageCallback,
        com.galvemex.distancesupport.manager.emonitor.AcceptTaskFeedbackCallback,
        com.galvemex.distancesupport.manager.emonitor.GetTaskDetailsCallback {

    private static final String TAG = EMonitor.class.getSimpleName();

    private final EMonitorManager eMonitorManager;
    private final Authentication authentication;
    private final Configuration configuration;
    /**
     * Bound to the main looper, so every manager completion is handled, and every caller callback
     * invoked, on the main thread whichever thread the manager reports from.
     */
    private final Handler handler;
    /**
     * Last token received from authentication. Every send passes it to the manager, and it is
     * replaced only when a started state arrives without an error.
     */
    private String authenticationToken;
    /**
     * FIFO queue: the element at index 0 is the request that is in flight or waiting for
     * authentication. A request leaves only after its callback has been called, either in a
     * completion handler or in notifyFailed.
     */
    private List<Request> requests;
    private Context context;
    private Monitoring monitoring;
    private Uploader uploader;

    /**
     * Creating the object sends nothing and binds nothing; binding starts with the first queued
     * request.
     */
    public EMonitor(EMonitorManager eMonitorManager, Authentication authentication, final Monitoring monitoring,
                    final Uploader uploader, Configuration configuration) {
        this.eMonitorManager = eMonitorManager;
        this.authentication = authentication;
        this.monitoring = monitoring;
        this.uploader = uploader;
        this.configuration = configuration;
        this.handler = new Handler(Looper.getMainLooper());
        requests = new ArrayList<>();
    }

    /**
     * Returns at once. The callback fires later on the main thread, or with a null result if
     * authentication fails while this request is at the head.
     */
    public void sendFeedback(FeedbackInfo feedbackInfo, final SendFeedbackCallback callback) {
        addRequest(RequestType.SEND_FEEDBACK, feedbackInfo, callback);
    }

    /**
     * Carries no payload; sendRequest maps this type to the manager's hearing diary read.
     */
    public void readFeedbacks(final ReadFeedbacksCallback callback) {
        addRequest(RequestType.READ_FEEDBACKS, null, callback);
    }

    public void sendFeedbackMessage(String relationshipId, String feedbackId,
                                    String text, final SendFeedbackMessageCallback callback) {
        addRequest(RequestType.SEND_FEEDBACK_MESSAGE,
                new SendFeedbackMessageParameter(relationshipId, feedbackId, text), callback);
    }

    public void readFeedbackMessages(String relationshipId, String feedbackId,
                                     final ReadFeedbackMessagesCallback callback) {
        addRequest(RequestType.READ_FEEDBACK_MESSAGES,
                new ReadFeedbackMessagesParameter(relationshipId, feedbackId), callback);
    }

    /**
     * The answers map is copied here by the parameter constructor, so it is safe for the caller to
     * reuse it after this returns.
     */
    public void acceptTaskFeedback(String relationshipId, String explorationPeriodId, String taskId,
                                   Map<String, List<String>> taskFeedbackRequestAnswers,
                                   final AcceptTaskFeedbackCallback callback) {
        addRequest(RequestType.ACCEPT_TASK_FEEDBACK,
                new AcceptTaskFeedbackMessagesParameter(relationshipId, explorationPeriodId, taskId,
                        taskFeedbackRequestAnswers), callback);
    }

    public void getTaskDetails(String relationshipId, String explorationPeriodId, String taskId,
                               final GetTaskDetailsCallback callback) {
        addRequest(RequestType.GET_TASK_DETAILS,
                new GetTaskDetailsParameter(relationshipId, explorationPeriodId, taskId), callback);
    }

    /**
     * Reads the current HI state JSON and uploads it under the given id, tagged as an exploration
     * period task id. This bypasses the request queue and uses no authentication token.
     */
    public void readAndSendHiState(final String id) {
        monitoring.readHiStateJson(new ReadHiStateJsonCallback() {
            @Override
            public void readHiStateJsonCompleted(Map<String, String> json) {
                uploader.sendHiStates(id, UploadManager.HiStateId.EXPLORATION_PERIOD_TASK_ID, json);
            }
        });
    }

    /**
     * Same monitoring-to-uploader path as readAndSendHiState, for wearing times, with no id
     * attached.
     */
    public void readAndSendWearingTime() {
        monitoring.readWearingTimeJson(new ReadWearingTimeJsonCallback() {
            @Override
            public void readWearingTimeJsonCompleted(Map<String, String> json) {
                uploader.sendWearingTimes(json);
            }
        });
    }

    /**
     * Stores the token and sends the head request only for a STARTED state with a non-null token.
     * Any other combination leaves the queue waiting for didChangeAuthenticationState. The result
     * is true in every case.
     */
    @Override
    public boolean initializeAuthenticationState(GeneralStatus.GeneralState state, String authenticationToken) {
        if(state == GeneralStatus.GeneralState.STARTED && authenticationToken != null) {
            this.authenticationToken = authenticationToken;
            Log.d(TAG, "initializeAuthenticationState started");
            sendRequest(getNextRequest());
        }
        return true;
    }

    /**
     * A STARTED state sends the head request only when it carries no error. A STARTED state with
     * an error, or any STOPPED state, goes to notifyFailed instead. Any other state without an
     * error is ignored.
     */
    @Override
    public void didChangeAuthenticationState(GeneralStatus.GeneralState state, String authenticationToken, MyPhonakError error) {
        if (state == GeneralStatus.GeneralState.STARTED && error == null) {
            this.authenticationToken = authenticationToken;
            Log.d(TAG, "didChangeAuthenticationState started");
            sendRequest(getNextRequest());
        } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
            // When no error is supplied, one is built from the state: a STOPPED state gives
            // "authentication " followed by that state's string form.
            notifyFailed(getNextRequest(), error != null ? error : new MyPhonakError("authentication " + state));
        }
    }

    /**
     * Completion of SEND_FEEDBACK. The work is posted so that queue handling and the caller's
     * callback run on the main thread.
     */
    @Override
    public void sendFeedbackCompleted(final FeedbackInfo feedbackInfo, final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendFeedbackCompleted");
                if (hasNextRequest()) {
                    Request request = getNextRequest();
                    // Results are matched to the head request by type only. If the head has
                    // another type, the mismatch is logged, the head stays queued and nothing
                    // further is sent.
                    if (request.type.equals(RequestType.SEND_FEEDBACK)) {
                        ((SendFeedbackCallback) request.callback).sendFeedbackCompleted(feedbackInfo, error);
                        // The caller's callback runs before removal. A request it queues from
                        // inside the callback therefore finds a list of size 2, does not bind
                        // again, and is sent by the next step.
                        removeRequest(request);
                        if (hasNextRequest()) {
                            // The next request reuses the stored token directly, without waiting
                            // for another authentication callback.
                            sendRequest(getNextRequest());
                        } else {
                            // After unbinding, the queue is empty, so the next addRequest brings
                            // the size back to 1 and binds again.
                            authentication.unbindObserver(EMonitor.this);
                        }
                        // Only after a successful send, the HI state is uploaded under the
                        // returned feedback's id, tagged as a hearing diary feedback id, and
                        // wearing times are uploaded as well. Both reads start after the queue has
                        // already moved on.
                        if (error == null) {
                            monitoring.readHiStateJson(new ReadHiStateJsonCallback() {
                                @Override
                                public void readHiStateJsonCompleted(Map<String, String> json) {
                                    uploader.sendHiStates(feedbackInfo.getId(), UploadManager.HiStateId.HEARING_DIARY_FEEDBACK_ID, json);
                                }
                            });
                            monitoring.readWearingTimeJson(new ReadWearingTimeJsonCallback() {
                                @Override
                                public void readWearingTimeJsonCompleted(Map<String, String> json) {
                                    uploader.sendWearingTimes(json);
                                }
                            });
                        }
                    } else {
                        Log.e(TAG, "invalid Request type:" + request.type);
                    }
                } else {
                    Log.e(TAG, "No request is pending:");
                }
            }
        });
    }

    /**
     * Completion of READ_FEEDBACKS. It follows the same dequeue pattern as sendFeedbackCompleted,
     * passing the list and the error through unchanged.
     */
    @Override
    public void readFeedbacksCompleted(final List<FeedbackInfo> feedbackInfos, final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "readFeedbacksCompleted");
                if (hasNextRequest()) {
                    Request request = getNextRequest();
                    if (request.type.equals(RequestType.READ_FEEDBACKS)) {
                        ((ReadFeedbacksCallback) request.callback).readFeedbacksCompleted(feedbackInfos, error);
                        removeRequest(request);
                        if (hasNextRequest()) {
                            sendRequest(getNextRequest());
                        } else {
                            authentication.unbindObserver(EMonitor.this);
                        }
                    } else {
                        Log.e(TAG, "invalid Request type:" + request.type);
                    }
                } else {
                    Log.e(TAG, "No request is pending:");
                }
            }
        });
    }

    /**
     * Completion of SEND_FEEDBACK_MESSAGE, with the same dequeue pattern. Only the error is
     * reported.
     */
    @Override
    public void sendFeedbackMessageCompleted(final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendFeedbackMessageCompleted");
                if (hasNextRequest()) {
                    Request request = getNextRequest();
                    if (request.type.equals(RequestType.SEND_FEEDBACK_MESSAGE)) {
                        ((SendFeedbackMessageCallback) request.callback).sendFeedbackMessageCompleted(error);
                        removeRequest(request);
                        if (hasNextRequest()) {
                            sendRequest(getNextRequest());
                        } else {
                            authentication.unbindObserver(EMonitor.this);
                        }
                    } else {
                        Log.e(TAG, "invalid Request type:" + request.type);
                    }
                } else {
                    Log.e(TAG, "No request is pending:");
                }
            }
        });
    }

    /**
     * Completion of READ_FEEDBACK_MESSAGES, with the same dequeue pattern. The messages and the
     * error are passed through.
     */
    @Override
    public void readFeedbackMessagesCompleted(final List<FeedbackMessage> feedbackMessages, final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "readFeedbackMessagesCompleted");
                if (hasNextRequest()) {
                    Request request = getNextRequest();
                    if (request.type.equals(RequestType.READ_FEEDBACK_MESSAGES)) {
                        ((ReadFeedbackMessagesCallback) request.callback).readFeedbackMessagesCompleted(feedbackMessages, error);
                        removeRequest(request);
                        if (hasNextRequest()) {
                            sendRequest(getNextRequest());
                        } else {
                            authentication.unbindObserver(EMonitor.this);
                        }
                    } else {
                        Log.e(TAG, "invalid Request type:" + request.type);
                    }
                } else {
                    Log.e(TAG, "No request is pending:");
                }
            }
        });
    }

    /**
     * Completion of ACCEPT_TASK_FEEDBACK, with the same dequeue pattern. Only the error is
     * reported.
     */
    @Override
    public void acceptTaskFeedbackCompleted(final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "acceptTaskFeedbackCompleted");
                if (hasNextRequest()) {
                    Request request = getNextRequest();
                    if (request.type.equals(RequestType.ACCEPT_TASK_FEEDBACK)) {
                        ((AcceptTaskFeedbackCallback) request.callback).acceptTaskFeedbackCompleted(error);
                        removeRequest(request);
                        if (hasNextRequest()) {
                            sendRequest(getNextRequest());
                        } else {
                            authentication.unbindObserver(EMonitor.this);
                        }
                    } else {
                        Log.e(TAG, "invalid Request type:" + request.type);
                    }
                } else {
                    Log.e(TAG, "No request is pending:");
                }
            }
        });
    }

    /**
     * Completion of GET_TASK_DETAILS, with the same dequeue pattern. The task and the error are
     * passed through.
     */
    @Override
    public void getTaskDetailsCallback(final HearingGoalTask task, final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getTaskDetailsCompleted");
                if (hasNextRequest()) {
                    Request request = getNextRequest();
                    if (request.type.equals(RequestType.GET_TASK_DETAILS)) {
                        ((GetTaskDetailsCallback) request.callback).getTaskDetailsCallback(task, error);
                        removeRequest(request);
                        if (hasNextRequest()) {
                            sendRequest(getNextRequest());
                        } else {
                            authentication.unbindObserver(EMonitor.this);
                        }
                    } else {
                        Log.e(TAG, "invalid Request type:" + request.type);
                    }
                } else {
                    Log.e(TAG, "No request is pending:");
                }
            }
        });
    }

    /**
     * Each value selects both the manager call in sendRequest and the class its payload is cast
     * to. The public methods pair each type with the matching parameter class, or with null for
     * READ_FEEDBACKS.
     */
    private enum RequestType {
        SEND_FEEDBACK,
        READ_FEEDBACKS,
        SEND_FEEDBACK_MESSAGE,
        READ_FEEDBACK_MESSAGES,
        ACCEPT_TASK_FEEDBACK,
        GET_TASK_DETAILS
    }

    /**
     * Binding happens only when this add makes the size exactly 1, meaning the list was empty.
     * Queuing three requests in a row therefore binds once, on the first. Nothing is sent here;
     * sending waits for an authentication callback.
     */
    private void addRequest(EMonitor.RequestType requestType, Object parameter, EMonitorCallback callback) {
        Log.d(TAG, "addRequest " + requestType + " Queue size: " + requests.size());
        Request request = new Request();
        request.type = requestType;
        request.callback = callback;
        request.payload = parameter;
        requests.add(request);
        if (requests.size() == 1) {
            Log.d(TAG, "bind authentication");
            authentication.bindObserver(this);
        }
    }

    /**
     * Casts the payload according to the type and calls the matching manager method with this
     * object as the completion callback. A null request is only logged.
     */
    private void sendRequest(Request request) {
        if (request != null) {
            Log.d(TAG, "sendRequest: " + request.type);
            switch (request.type) {
                case SEND_FEEDBACK:
                    FeedbackInfo feedbackInfo = (FeedbackInfo) request.payload;
                    // Each call gets a new map from cloneAllParameters, whose String[] values are
                    // copied arrays. Changes the manager makes to that map or to those arrays
                    // therefore do not reach the stored configuration.
                    eMonitorManager.sendFeedback(configuration.cloneAllParameters(), authenticationToken, feedbackInfo, this);
                    break;
                case READ_FEEDBACKS:
                    eMonitorManager.readHearingDiary(configuration.cloneAllParameters(), authenticationToken, this);
                    break;
                case SEND_FEEDBACK_MESSAGE:
                    SendFeedbackMessageParameter sendFeedbackMessageParameter = (SendFeedbackMessageParameter) request.payload;
                    eMonitorManager.sendFeedbackMessage(configuration.cloneAllParameters(), authenticationToken,
                            sendFeedbackMessageParameter.relationshipId, sendFeedbackMessageParameter.feedbackId,
                            sendFeedbackMessageParameter.text, this);
                    break;
                case READ_FEEDBACK_MESSAGES:
                    ReadFeedbackMessagesParameter readFeedbackMessagesParameter = (ReadFeedbackMessagesParameter) request.payload;
                    eMonitorManager.readFeedbackMessages(configuration.cloneAllParameters(), authenticationToken,
                            readFeedbackMessagesParameter.relationshipId, readFeedbackMessagesParameter.feedbackId, this);
                    break;
                case ACCEPT_TASK_FEEDBACK:
                    AcceptTaskFeedbackMessagesParameter acceptTaskFeedbackMessagesParameter = (AcceptTaskFeedbackMessagesParameter) request.payload;
                    eMonitorManager.acceptTaskFeedback(configuration.cloneAllParameters(), authenticationToken,
                            acceptTaskFeedbackMessagesParameter.relationshipId, acceptTaskFeedbackMessagesParameter.explorationPeriodId,
                            acceptTaskFeedbackMessagesParameter.taskId, acceptTaskFeedbackMessagesParameter.taskFeedbackRequest, this);
                    break;
                case GET_TASK_DETAILS:
                    GetTaskDetailsParameter getTaskDetailsParameter = (GetTaskDetailsParameter) request.payload;
                    eMonitorManager.getTaskDetails(configuration.cloneAllParameters(), authenticationToken,
                            getTaskDetailsParameter.relationshipId, getTaskDetailsParameter.explorationPeriodId,
                            getTaskDetailsParameter.taskId, this);
                    break;
                default:
                    Log.e(TAG, "invalid Request type:" + request.type);
            }
        } else {
            Log.e(TAG, "No request to send");
        }
    }

    /**
     * Unbinds first. If a head exists, its callback gets the error, with a null result where the
     * callback takes one, and the head is removed. Other queued requests stay in place.
     */
    private void notifyFailed(Request request, MyPhonakError error) {
        authentication.unbindObserver(this);
        if (request == null) {
            Log.e(TAG, "No request is pending:");
        } else {
            Log.d(TAG, "notifyFailed" + request.type);
            // The failed request's own callback gets the error at once, before the request leaves
            // the queue.
            switch (request.type) {
                case SEND_FEEDBACK:
                    ((SendFeedbackCallback) request.callback).sendFeedbackCompleted(null, error);
                    break;
                case READ_FEEDBACKS:
                    ((ReadFeedbacksCallback) request.callback).readFeedbacksCompleted(null, error);
                    break;
                case SEND_FEEDBACK_MESSAGE:
                    ((SendFeedbackMessageCallback) request.callback).sendFeedbackMessageCompleted(error);
                    break;
                case READ_FEEDBACK_MESSAGES:
                    ((ReadFeedbackMessagesCallback) request.callback).readFeedbackMessagesCompleted(null, error);
                    break;
                case ACCEPT_TASK_FEEDBACK:
                    ((AcceptTaskFeedbackCallback) request.callback).acceptTaskFeedbackCompleted(error);
                    break;
                case GET_TASK_DETAILS:
                    ((GetTaskDetailsCallback) request.callback).getTaskDetailsCallback(null, error);
                    break;
                default:
                    Log.e(TAG, "invalid Request type:" + request.type);
            }
            removeRequest(request);
            // Binding again puts this object back as observer, so a later started state can send
            // the remaining requests.
            if (hasNextRequest()) {
                authentication.bindObserver(this);
            }
        }
    }

    /**
     * Peeks at index 0 without removing it. An empty queue gives null, which sendRequest and
     * notifyFailed both log and skip.
     */
    private Request getNextRequest() {
        if(hasNextRequest()) {
            return requests.get(0);
        }
        return null;
    }

    private boolean hasNextRequest() {
        return !requests.isEmpty();
    }

    /**
     * ArrayList.remove relies on equals, which Request does not override, so the exact queued
     * instance is removed by identity.
     */
    private void removeRequest(Request request) {
        Log.d(TAG, "removeRequest:" + request.type);
        requests.remove(request);
    }

    /**
     * Holder for one queued call. The type decides how the payload is cast and which callback
     * interface the callback is cast to.
     */
    private class Request {
        public RequestType type;
        public Object payload;
        public EMonitorCallback callback;
    }

    /**
     * Holds the ids and text for SEND_FEEDBACK_MESSAGE until the request reaches the head of the
     * queue.
     */
    private class SendFeedbackMessageParameter {
        private String relationshipId;
        private String feedbackId;
        private String text;

        private SendFeedbackMessageParameter(String relationshipId, String feedbackId, String text) {
            this.relationshipId = relationshipId;
            this.feedbackId = feedbackId;
            this.text = text;
        }
    }

    /**
     * Holds the relationship and feedback ids for READ_FEEDBACK_MESSAGES.
     */
    private class ReadFeedbackMessagesParameter {
        private String relationshipId;
        private String feedbackId;

        private ReadFeedbackMessagesParameter(String relationshipId, String feedbackId) {
            this.relationshipId = relationshipId;
            this.feedbackId = feedbackId;
        }
    }

    /**
     * Copies the answers at queue time into a new map with a new list per key. Caller changes made
     * while the request waits do not alter what is sent.
     */
    private class AcceptTaskFeedbackMessagesParameter {
        private String relationshipId;
        private String explorationPeriodId;
        private String taskId;
        private Map<String, List<String>> taskFeedbackRequest;

        private AcceptTaskFeedbackMessagesParameter(String relationshipId, String explorationPeriodId,
                                                    String taskId, Map<String, List<String>> taskFeedbackRequest) {
            this.relationshipId = relationshipId;
            this.explorationPeriodId = explorationPeriodId;
            this.taskId = taskId;
            this.taskFeedbackRequest = new HashMap<>();
            // A null map becomes an empty one. A null list value makes the ArrayList copy
            // constructor throw NullPointerException, which propagates out of acceptTaskFeedback
            // before anything is queued.
            if (taskFeedbackRequest != null) {
                for (Map.Entry<String, List<String>> entry : taskFeedbackRequest.entrySet()) {
                    this.taskFeedbackRequest.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                }
            }
        }
    }

    /**
     * Holds the three ids for GET_TASK_DETAILS until the request reaches the head of the queue.
     */
    private class GetTaskDetailsParameter {
        private String relationshipId;
        private String explorationPeriodId;
        private String taskId;

        private GetTaskDetailsParameter(String relationshipId, String explorationPeriodId, String taskId) {
            this.relationshipId = relationshipId;
            this.explorationPeriodId = explorationPeriodId;
            this.taskId = taskId;
        }
    }
}
