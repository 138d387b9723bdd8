/*
 * Turns callback-style monitoring reads and writes into calls on a MonitoringManager and routes
 * each answer back to every callback waiting for it. Public methods store any value to send in a
 * field and hand the callback to addRequest, which runs on the main looper. The first callback of
 * a type triggers sendRequest, and later callbacks of a read type join the pending list. The
 * manager's listener methods post the matching handle method to the same looper, which calls the
 * queued callbacks, drops the type, then sends any waiting write of that type or a queued activity
 * log read.
 */
package com.galvemex.remotesupport.model.monitoring;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.remotesupport.common.dto.ActivityLog;
import com.galvemex.remotesupport.common.dto.AutoOnState;
import com.galvemex.remotesupport.common.dto.DoubleTapControl;
import com.galvemex.remotesupport.common.dto.HfpSupportWideBandSpeech;
import com.galvemex.remotesupport.common.dto.LastReadSequenceNumbers;
import com.galvemex.remotesupport.common.dto.MonitoringWearingTime;
import com.galvemex.remotesupport.common.dto.RendezvousIdRead;
import com.galvemex.remotesupport.manager.monitoring.MonitoringListener;
import com.galvemex.remotesupport.manager.monitoring.MonitoringManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the manager's listener in the constructor, so every answer comes here; all pending
 * state lives in the maps and fields below.
 */
public class Monitoring implements MonitoringListener {
    private static final String TAG = Monitoring.class.getSimpleName();
    private final MonitoringManager monitoringManager;
    private final Handler handler;
    /**
     * Callbacks per type whose request is outstanding. A key that is present means the manager was
     * asked, or, for an activity log variant, the read is queued behind the other one. The key is
     * removed after the answer is delivered, so the next call sends again.
     */
    private Map<RequestType, ArrayList<MonitoringCallback>> requests;
    /**
     * Writes that came while a write of their type was sent and not yet answered. They are sent,
     * with the value stored last, once that answer is in.
     */
    private final Map<RequestType, ArrayList<MonitoringCallback>> waitingWrites = new HashMap<>();
    /**
     * Types whose later calls go to waitingWrites instead of joining the pending list; each has a
     * value field that sendRequest reads when it sends.
     */
    private static final EnumSet<RequestType> WRITES = EnumSet.of(RequestType.WRITE_AUTO_ON_STATE,
            RequestType.WRITE_LAST_SEQ_NO, RequestType.WRITE_DOUBLE_TAP_CONTROL, RequestType.WRITE_HFP_SUPPORT_WIDE_BAND_SPEECH);
    /**
     * Value fields read by sendRequest at send time, and a write method overwrites its field at
     * once. Example: writeAutoOnState(true), then writeAutoOnState(false) while the first is
     * unanswered, sends false next.
     */
    private boolean isOn = false;
    private boolean enableAdaptiveBandwidth = false;
    private Map<String, DoubleTapControl> doubleTapControls = new HashMap<>();
    /**
     * Arguments for READ_ACTIVITY_LOG, kept from the last seq-number readActivityLog call until
     * sendRequest uses them.
     */
    private Map<String, Integer> lastReadChargingPeriodSeqNos = new HashMap<>();
    private Map<String, Integer> lastReadIntervalLoggingSeqNos = new HashMap<>();
    private Map<String, LastReadSequenceNumbers> newLastReadSeqNos = new HashMap<>();
    /**
     * Buffer size shared by both activity log variants, so a variant sent later from
     * sendPendingActivityLog uses whichever size was stored last.
     */
    private int newSize;
    /**
     * The activity log read sent to the manager and not yet answered, or null. Both variants share
     * one response callback, so only one of them is sent at a time.
     */
    private RequestType sentActivityLogType;
    private static final String LOG_MESSAGE_REQUEST_TYPE = "handleResponse: No request pending for RequestType: ";

    /**
     * Binds the handler to the main looper, so addRequest and every handle method run one at a
     * time on that thread.
     */
    public Monitoring(MonitoringManager monitoringManager) {
        this.monitoringManager = monitoringManager;
        this.monitoringManager.addListener(this);
        handler = new Handler(Looper.getMainLooper());
        requests = new HashMap<>();
    }

    /**
     * Reads with no arguments only hand their callback to addRequest; there is no value to store.
     */
    public void readWearingTimeJson(ReadWearingTimeJsonCallback listener) {
        addRequest(RequestType.READ_WEARING_TIME_JSON, listener);
    }

    public void readHiStateJson(ReadHiStateJsonCallback listener) {
        addRequest(RequestType.READ_HI_STATE_JSON, listener);
    }

    public void readWearingTime(ReadWearingTimeCallback listener) {
        addRequest(RequestType.READ_WEARING_TIME, listener);
    }

    public void readBatteryState(ReadBatteryStateCallback listener) {
        addRequest(RequestType.READ_BATTERY_STATE, listener);
    }

    public void readRendezvousId(ReadRendezvousIdCallback listener) {
        addRequest(RequestType.READ_RENDEZVOUS_ID, listener);
    }

    /**
     * The map replaces the stored one at once; if a seq-number write is still unanswered, this
     * call waits in waitingWrites and the map is read when it is finally sent.
     */
    public void writeLastReadSeqNo(Map<String, LastReadSequenceNumbers> newLastReadSeqNos,
                                   WriteLastReadSeqNo listener) {
        this.newLastReadSeqNos = newLastReadSeqNos;
        addRequest(RequestType.WRITE_LAST_SEQ_NO, listener);
    }

    /**
     * Stores the maps and size on the calling thread before posting; they are read only when
     * READ_ACTIVITY_LOG is sent, which may be later if READ_ACTIVITY_LOG_FIRST is outstanding.
     */
    public void readActivityLog(Map<String, Integer> lastReadChargingPeriodSeqNos,
                                Map<String, Integer> lastReadIntervalLoggingSeqNos,
                                int bufferSize, ReadActivityLog readActivityLog) {
        this.newSize = bufferSize;
        this.lastReadChargingPeriodSeqNos = lastReadChargingPeriodSeqNos;
        this.lastReadIntervalLoggingSeqNos = lastReadIntervalLoggingSeqNos;
        addRequest(RequestType.READ_ACTIVITY_LOG, readActivityLog);
    }

    /**
     * Queued under its own type, so its callbacks are not served by an answer to the seq-number
     * variant, though both share one manager listener method.
     */
    public void readActivityLog(int newSize, ReadActivityLog readActivityLog) {
        this.newSize = newSize;
        addRequest(RequestType.READ_ACTIVITY_LOG_FIRST, readActivityLog);
    }

    public void readAutoOnState(ReadAutoOnStateCallback readAutoOnStateCallback) {
        addRequest(RequestType.READ_AUTO_ON_STATE, readAutoOnStateCallback);
    }

    public void writeAutoOnState(boolean isOn, WriteAutoOnStateCallback writeAutoOnStateCallback) {
        this.isOn = isOn;
        addRequest(RequestType.WRITE_AUTO_ON_STATE, writeAutoOnStateCallback);
    }

    public void readDoubleTapControl(ReadDoubleTapControlCallback readDoubleTapControlCallback) {
        addRequest(RequestType.READ_DOUBLE_TAP_CONTROL, readDoubleTapControlCallback);
    }

    public void writeDoubleTapControl(Map<String, DoubleTapControl> doubleTapControls, WriteDoubleTapControlCallback writeDoubleTapControlCallback) {
        this.doubleTapControls = doubleTapControls;
        addRequest(RequestType.WRITE_DOUBLE_TAP_CONTROL, writeDoubleTapControlCallback);
    }

    public void readHfpSupportWideBandSpeech(ReadHfpSupportWideBandSpeechCallback readHfpSupportWideBandSpeechCallback) {
        addRequest(RequestType.READ_HFP_SUPPORT_WIDE_BAND_SPEECH, readHfpSupportWideBandSpeechCallback);
    }

    /**
     * The flag stays in enableAdaptiveBandwidth until sendRequest sends it.
     */
    public void writeHfpSupportWideBandSpeech(boolean adaptiveBandwidth, WriteHfpSupportWideBandSpeechCallback writeHfpSupportWideBandSpeechCallback) {
        enableAdaptiveBandwidth = adaptiveBandwidth;
        addRequest(RequestType.WRITE_HFP_SUPPORT_WIDE_BAND_SPEECH, writeHfpSupportWideBandSpeechCallback);
    }

    /**
     * Drops every callback without calling it and frees the activity log slot, so the next
     * activity log read is sent at once; an answer already on its way finds no list and is only
     * logged.
     */
    public void cancelAllRequests() {
        requests.clear();
        waitingWrites.clear();
        sentActivityLogType = null;
    }

    /**
     * Cancelling the variant that was sent frees the slot, so a queued other variant is sent now
     * rather than waiting for an answer.
     */
    public void cancelRequestsOfType(RequestType type) {
        requests.remove(type);
        waitingWrites.remove(type);
        if (type == sentActivityLogType) {
            sentActivityLogType = null;
            sendPendingActivityLog();
        }
    }

    /**
     * Moves the writes held behind an answered write into requests and sends one request for them
     * all; callers remove the answered list first, since this put takes the same key.
     */
    private void sendWaitingWrite(RequestType type) {
        ArrayList<MonitoringCallback> waiting = waitingWrites.remove(type);
        if (waiting != null) {
            requests.put(type, waiting);
            sendRequest(type);
        }
    }

    /**
     * Tries FIRST before READ_ACTIVITY_LOG; once sendRequest sets sentActivityLogType, the null
     * check skips the second, so at most one variant is sent.
     */
    private void sendPendingActivityLog() {
        for (RequestType type : new RequestType[]{RequestType.READ_ACTIVITY_LOG_FIRST, RequestType.READ_ACTIVITY_LOG}) {
            if (sentActivityLogType == null && requests.containsKey(type)) {
                sendRequest(type);
            }
        }
    }

    /**
     * Each listener method posts its handling to the main looper, so answers are handled in the
     * order posted and never interleave with addRequest's bookkeeping.
     */
    @Override
    public void readWearingTimeJsonCompleted(Map<String, String> responses) {
        handler.post(() -> handleJsonResponse(RequestType.READ_WEARING_TIME_JSON, responses));
    }

    @Override
    public void readHiStateJsonCompleted(Map<String, String> responses) {
        handler.post(() -> handleJsonResponse(RequestType.READ_HI_STATE_JSON, responses));
    }

    @Override
    public void readWearingtimeCompleted(Map<String, MonitoringWearingTime> responses) {
        handler.post(() -> handleWearingTimeResponse(responses));
    }

    @Override
    public void readBatteryStateCompleted(Map<String, Integer> responses) {
        handler.post(() -> handleBatteryStateResponse(responses));
    }

    @Override
    public void readRendezvousIdCompleted(Map<String, RendezvousIdRead> responses) {
        handler.post(() -> handleRendezvousIdResponse(responses));
    }

    @Override
    public void readAutoOnStateCompleted(Map<String, AutoOnState> responses) {
        handler.post(() -> handleReadAutoOnStateResponse(responses));
    }

    @Override
    public void writeAutoOnStateCompleted(boolean success) {
        handler.post(() -> handleWriteAutoOnStateResponse(success));
    }

    @Override
    public void readDoubleTapControlCompleted(Map<String, DoubleTapControl> responses) {
        handler.post(() -> handleReadDoubleTapControlResponse(responses));
    }

    @Override
    public void writeDoubleTapControlCompleted(boolean success) {
        handler.post(() -> handleWriteDoubleTapControlResponse(success));
    }

    @Override
    public void readHfpSupportWideBandSpeechCompleted(Map<String, HfpSupportWideBandSpeech> responses) {
        handler.post(() -> handleReadHfpSupportWideBandSpeechResponse(responses));
    }

    @Override
    public void writeHfpSupportWideBandSpeechCompleted(boolean success) {
        handler.post(() -> handleWriteHfpSupportWideBandSpeechResponse(success));
    }

    @Override
    public void didReadActivityLog(Map<String, ActivityLog> listActivityLogs) {
        handler.post(() -> handleDidReadActivityLog(listActivityLogs));
    }

    @Override
    public void didWriteLastSeqNo(boolean success) {
        handler.post(() -> handleDidWriteLastSeqNo(success));
    }

    /**
     * Calls every callback waiting for the battery read with the same map, in the order they were
     * added, then removes the type. Because addRequest posts, a callback that reads again from
     * here is handled after this removal and sends a fresh request.
     */
    private void handleBatteryStateResponse(Map<String, Integer> responses) {
        RequestType type = RequestType.READ_BATTERY_STATE;
        List<MonitoringCallback> list = requests.get(type);
        if (list != null) {
            for (MonitoringCallback callback : list) {
                ((ReadBatteryStateCallback) callback).readBatteryStateCompleted(responses);
            }
            requests.remove(type);
        } else {
            Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + type);
        }
    }

    /**
     * Same pattern for each read answer; an answer with no list under its type, because it was
     * never asked for or was cancelled, is only logged.
     */
    private void handleRendezvousIdResponse(Map<String, RendezvousIdRead> responses) {
        RequestType type = RequestType.READ_RENDEZVOUS_ID;
        List<MonitoringCallback> list = requests.get(type);
        if (list != null) {
            for (MonitoringCallback callback : list) {
                ((ReadRendezvousIdCallback) callback).readRendezvousIdCompleted(responses);
            }
            requests.remove(type);
        } else {
            Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + type);
        }
    }

    private void handleReadAutoOnStateResponse(Map<String, AutoOnState> responses) {
        RequestType type = RequestType.READ_AUTO_ON_STATE;
        List<MonitoringCallback> list = requests.get(type);
        if (list != null) {
            for (MonitoringCallback callback : list) {
                ((ReadAutoOnStateCallback) callback).readAutoOnStateCompleted(responses);
            }
            requests.remove(type);
        } else {
            Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + type);
        }
    }

    /**
     * The list is removed before sendWaitingWrite because that method puts the waiting list under
     * the same key and sends the current isOn.
     */
    private void handleWriteAutoOnStateResponse(boolean success) {
        RequestType type = RequestType.WRITE_AUTO_ON_STATE;
        List<MonitoringCallback> list = requests.get(type);
        if (list != null) {
            for (MonitoringCallback callback : list) {
                ((WriteAutoOnStateCallback) callback).writeAutoOnStateCompleted(success);
            }
            requests.remove(type);
            sendWaitingWrite(type);
        } else {
            Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + type);
        }
    }

    private void handleDidReadActivityLog(Map<String, ActivityLog> responses) {
        // Both activity log reads are answered by the same manager callback. Only one is sent at
        // a time, so the response serves the callbacks queued under the type that was sent.
        RequestType sent = sentActivityLogType;
        // Cleared before the loop so that sendPendingActivityLog at the end can send the other
        // variant.
        sentActivityLogType = null;
        boolean handled = false;
        for (RequestType type : new RequestType[]{RequestType.READ_ACTIVITY_LOG_FIRST, RequestType.READ_ACTIVITY_LOG}) {
            List<MonitoringCallback> list = requests.get(type);
            // Example: FIRST was sent with callback a, and READ_ACTIVITY_LOG is queued with b.
            // FIRST matches, so a gets the logs and its entry goes. b is skipped because its type
            // was not sent, then sendPendingActivityLog sends it.
            if (list != null && type == sent) {
                for (MonitoringCallback callback : list) {
                    ((ReadActivityLog) callback).didReadActivityLog(responses);
                }
                requests.remove(type);
                handled = true;
            }
        }
        // No list under the sent type, as after a cancellation; the message names
        // READ_ACTIVITY_LOG whichever variant was sent.
        if (!handled) {
            Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + RequestType.READ_ACTIVITY_LOG);
        }
        sendPendingActivityLog();
    }

    /**
     * Same order as the other writes: the answered callbacks get the result, then a waiting
     * seq-number write goes out with newLastReadSeqNos as last stored.
     */
    private void handleDidWriteLastSeqNo(boolean success) {
        RequestType type = RequestType.WRITE_LAST_SEQ_NO;
        List<MonitoringCallback> list = requests.get(type);
        if (list != null) {
            for (MonitoringCallback callback : list) {
                ((WriteLastReadSeqNo) callback).didWriteLastSeqNo(success);
            }
            requests.remove(type);
            sendWaitingWrite(type);
        } else {
            Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + type);
        }
    }

    private void handleReadDoubleTapControlResponse(Map<String, DoubleTapControl> responses) {
        RequestType type = RequestType.READ_DOUBLE_TAP_CONTROL;
        List<MonitoringCallback> list = requests.get(type);
        if (list != null) {
            for (MonitoringCallback callback : list) {
                ((ReadDoubleTapControlCallback) callback).readDoubleTapControlCompleted(responses);
            }
            requests.remove(type);
        } else {
            Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + type);
        }
    }

    private void handleWriteDoubleTapControlResponse(boolean success) {
        RequestType type = RequestType.WRITE_DOUBLE_TAP_CONTROL;
        List<MonitoringCallback> list = requests.get(type);
        if (list != null) {
            for (MonitoringCallback callback : list) {
                ((WriteDoubleTapControlCallback) callback).writeDoubleTapControlCompleted(success);
            }
            requests.remove(type);
            sendWaitingWrite(type);
        } else {
            Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + type);
        }
    }

    private void handleReadHfpSupportWideBandSpeechResponse(Map<String, HfpSupportWideBandSpeech> responses) {
        RequestType type = RequestType.READ_HFP_SUPPORT_WIDE_BAND_SPEECH;
        List<MonitoringCallback> list = requests.get(type);
        if (list != null) {
            for (MonitoringCallback callback : list) {
                ((ReadHfpSupportWideBandSpeechCallback) callback).readHfpSupportWideBandSpeechCompleted(responses);
            }
            requests.remove(type);
        } else {
            Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + type);
        }
    }

    /**
     * success is passed to every callback, and a waiting write follows whatever the result was.
     */
    private void handleWriteHfpSupportWideBandSpeechResponse(boolean success) {
        RequestType type = RequestType.WRITE_HFP_SUPPORT_WIDE_BAND_SPEECH;
        List<MonitoringCallback> list = requests.get(type);
        if (list != null) {
            for (MonitoringCallback callback : list) {
                ((WriteHfpSupportWideBandSpeechCallback) callback).writeHfpSupportWideBandSpeechCompleted(success);
            }
            requests.remove(type);
            sendWaitingWrite(type);
        } else {
            Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + type);
        }
    }

    private void handleWearingTimeResponse(Map<String, MonitoringWearingTime> responses) {
        RequestType type = RequestType.READ_WEARING_TIME;
        List<MonitoringCallback> list = requests.get(type);
        if (list != null) {
            for (MonitoringCallback callback : list) {
                ((ReadWearingTimeCallback) callback).readWearingTimeCompleted(responses);
            }
            requests.remove(type);
        } else {
            Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + type);
        }
    }

    /**
     * Shared by both JSON reads, where the switch picks the callback cast. The default branch only
     * logs, once per callback, for any other type.
     */
    private void handleJsonResponse(RequestType type, Map<String, String> responses) {
        List<MonitoringCallback> list = requests.get(type);
        if (list != null) {
            for (MonitoringCallback callback : list) {
                switch (type) {
                    case READ_WEARING_TIME_JSON:
                        ((ReadWearingTimeJsonCallback) callback).readWearingTimeJsonCompleted(responses);
                        break;
                    case READ_HI_STATE_JSON:
                        ((ReadHiStateJsonCallback) callback).readHiStateJsonCompleted(responses);
                        break;
                    default:
                        Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + type);
                        break;
                }
            }
            requests.remove(type);
        } else {
            Log.e(TAG, LOG_MESSAGE_REQUEST_TYPE + type);
        }
    }

    // Only the first pending callback of a type triggers a request; later reads wait for the same response, later writes send their own after it.
    private void addRequest(RequestType type, MonitoringCallback callback) {
        // Posted so the maps are only touched on the main looper, and a call made from inside a
        // callback loop cannot change the list being iterated.
        handler.post(() -> {
            boolean needsToSend = false;
            if (requests.containsKey(type)) {
                // A write waits for the pending one, as its value may differ. A read joins it.
                ArrayList<MonitoringCallback> list = WRITES.contains(type)
                        ? waitingWrites.computeIfAbsent(type, waiting -> new ArrayList<>()) : requests.get(type);
                // The same callback object is added at most once per list; adding it again while
                // pending just waits for the one answer.
                if (list != null && !list.contains(callback)) {
                    list.add(callback);
                }
            } else {
                // First callback of the type: the new list marks the request as outstanding before
                // it is sent.
                needsToSend = true;
                ArrayList<MonitoringCallback> list = new ArrayList<>();
                list.add(callback);
                requests.put(type, list);
            }

            if (needsToSend) {
                sendRequest(type);
            }
        });
    }

    /**
     * Reads the value fields as they are now, not as they were when the callback was queued.
     */
    private void sendRequest(RequestType type) {
        switch (type) {
            case READ_WEARING_TIME_JSON:
                monitoringManager.readWearingTimeJson();
                break;
            case READ_HI_STATE_JSON:
                monitoringManager.readHiStateJson();
                break;
            case READ_WEARING_TIME:
                monitoringManager.readWearingTime();
                break;
            case READ_BATTERY_STATE:
                monitoringManager.readBatteryState();
                break;
            case READ_RENDEZVOUS_ID:
                monitoringManager.readRendezvousId();
                break;
            case READ_AUTO_ON_STATE:
                monitoringManager.readAutoOnState();
                break;
            case WRITE_AUTO_ON_STATE:
                monitoringManager.writeAutoOnState(isOn);
                break;
            case READ_DOUBLE_TAP_CONTROL:
                monitoringManager.readDoubleTapControl();
                break;
            case WRITE_LAST_SEQ_NO:
                monitoringManager.writeLastReadSeqNo(newLastReadSeqNos);
                break;
            case READ_ACTIVITY_LOG:
                // Sends only when neither variant is outstanding; otherwise the callbacks stay in
                // requests until sendPendingActivityLog sends this type after the current answer.
                if (sentActivityLogType == null) {
                    sentActivityLogType = type;
                    monitoringManager.readActivityLog(lastReadChargingPeriodSeqNos, lastReadIntervalLoggingSeqNos, newSize);
                }
                break;
            case READ_ACTIVITY_LOG_FIRST:
                if (sentActivityLogType == null) {
                    sentActivityLogType = type;
                    monitoringManager.readActivityLog(newSize);
                }
                break;
            case WRITE_DOUBLE_TAP_CONTROL:
                monitoringManager.writeDoubleTapControl(doubleTapControls);
                break;
            case READ_HFP_SUPPORT_WIDE_BAND_SPEECH:
                monitoringManager.readHfpSupportWideBandSpeech();
                break;
            case WRITE_HFP_SUPPORT_WIDE_BAND_SPEECH:
                monitoringManager.writeHfpSupportWideBandSpeech(enableAdaptiveBandwidth);
                break;
            // Every constant has a case, so this only logs if a constant is added without one.
            default:
                Log.e(TAG, "invalid Request type:" + type);
                break;
        }
    }

    /**
     * Keys for requests and waitingWrites. Each constant maps to one manager call in sendRequest
     * and to one handle method, except that both activity log variants share
     * handleDidReadActivityLog.
     */
    public enum RequestType {
        READ_WEARING_TIME_JSON,
        READ_HI_STATE_JSON,
        READ_WEARING_TIME,
        READ_BATTERY_STATE,
        READ_RENDEZVOUS_ID,
        READ_AUTO_ON_STATE,
        WRITE_LAST_SEQ_NO,
        READ_ACTIVITY_LOG_FIRST,
        READ_ACTIVITY_LOG,
        WRITE_AUTO_ON_STATE,
        READ_DOUBLE_TAP_CONTROL,
        WRITE_DOUBLE_TAP_CONTROL,
        READ_HFP_SUPPORT_WIDE_BAND_SPEECH,
        WRITE_HFP_SUPPORT_WIDE_BAND_SPEECH;
    }
}
