// Stand-in for the native monitoring core MonitoringJni (MOBridge.CppProxy). For each request it
// works through the stored devices one by one on its own thread, as the native core does: asks the
// interactor to connect, reads or writes the aid's objects (the layout of SimHearingAids) through
// the interactor, disconnects, then answers the delegate once with one entry per device. It monitors
// only a device whose product's DeviceInfo item it can read through the info access point.
package com.galvemex.simdevice;

import com.galvemex.monitoring.MOActivityLog;
import com.galvemex.monitoring.MOActivityLogReadParameter;
import com.galvemex.monitoring.MOAutoonstate;
import com.galvemex.monitoring.MOBatterystate;
import com.galvemex.monitoring.MOBridge;
import com.galvemex.monitoring.MODevice;
import com.galvemex.monitoring.MODeviceActivityLog;
import com.galvemex.monitoring.MODeviceActivityLogReadParameter;
import com.galvemex.monitoring.MODeviceAutoonstate;
import com.galvemex.monitoring.MODeviceBatterystate;
import com.galvemex.monitoring.MODeviceDoubleTapControl;
import com.galvemex.monitoring.MODeviceHfpSupportWideBandSpeech;
import com.galvemex.monitoring.MODeviceJsonString;
import com.galvemex.monitoring.MODeviceLastReadChargingPeriodSeqNo;
import com.galvemex.monitoring.MODeviceLastReadIntervalLoggingSeqNo;
import com.galvemex.monitoring.MODeviceLastReadSeqNo;
import com.galvemex.monitoring.MODeviceRendezvousId;
import com.galvemex.monitoring.MODeviceResult;
import com.galvemex.monitoring.MODeviceState;
import com.galvemex.monitoring.MODeviceWearingtime;
import com.galvemex.monitoring.MODoubleTapControl;
import com.galvemex.monitoring.MODoubleTapControlAction;
import com.galvemex.monitoring.MOHfpSupportWideBandSpeech;
import com.galvemex.monitoring.MOInfoAccessPoint;
import com.galvemex.monitoring.MOInteractorDelegate;
import com.galvemex.monitoring.MOJsonString;
import com.galvemex.monitoring.MOLastReadChargingPeriodSeqNo;
import com.galvemex.monitoring.MOLastReadIntervalLoggingSeqNo;
import com.galvemex.monitoring.MOMonitoringDelegate;
import com.galvemex.monitoring.MOObjectMessage;
import com.galvemex.monitoring.MOReadObjectRequest;
import com.galvemex.monitoring.MOStringResultOrError;
import com.galvemex.monitoring.MORendezvousId;
import com.galvemex.monitoring.MOTimerFactory;
import com.galvemex.monitoring.MOWearingtime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.galvemex.simdevice.SimHearingAids.*;

@Implements(className = "com.galvemex.monitoring.MOBridge$CppProxy", isInAndroidSdk = false)
public class ShadowMOBridge {
    private static final long STEP_TIMEOUT_MS = 5000;

    private MOMonitoringDelegate delegate;
    private MOInteractorDelegate interactor;
    private MOInfoAccessPoint infoAccessPoint;
    private final List<MODevice> devices = new ArrayList<>();
    private final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SimMonitoring");
        thread.setDaemon(true);
        return thread;
    });

    /** An answer of the interactor. */
    private static final class Event {
        final String kind;
        final String serial;
        final Object value;

        Event(String kind, String serial, Object value) {
            this.kind = kind;
            this.serial = serial;
            this.value = value;
        }
    }

    /** One device's step of a request; returns null when it fails. */
    private interface Step<T> {
        T run(String serial) throws JSONException;
    }

    private static volatile ShadowMOBridge latest;

    /** The monitoring core made last. */
    public static ShadowMOBridge latest() {
        return latest;
    }

    /** The core asks the interactor for a timer; true once it has elapsed. */
    public boolean runTimer(int timerId, Runnable advanceClock) {
        events.clear();
        interactor.startTimer(timerId);
        advanceClock.run();
        return await("timer", String.valueOf(timerId)) != null;
    }

    @Implementation
    protected static MOBridge create(MOMonitoringDelegate delegate, MOInteractorDelegate interactor,
                                     MOInfoAccessPoint infoAccessPoint, MOTimerFactory timerFactory) {
        try {
            Class<?> proxyClass = Class.forName("com.galvemex.monitoring.MOBridge$CppProxy");
            // Every bridge made here gets the same reference 1, which the shadow never reads; in
            // the real proxy the reference points at the native object.
            MOBridge bridge = (MOBridge) ReflectionHelpers.callConstructor(proxyClass,
                    ReflectionHelpers.ClassParameter.from(long.class, 1L));
            ShadowMOBridge shadow = Shadow.extract(bridge);
            shadow.delegate = delegate;
            shadow.interactor = interactor;
            shadow.infoAccessPoint = infoAccessPoint;
            latest = shadow;
            return bridge;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This stops the single worker thread instead of releasing a native object. Requests already
     * queued still run, because ExecutorService.shutdown lets them finish, but a request made
     * after this is rejected with RejectedExecutionException.
     */
    @Implementation
    protected void nativeDestroy(long nativeRef) {
        worker.shutdown();
    }

    // ---- devices ----

    @Implementation
    protected void native_addDevice(long nativeRef, MODevice device) {
        MOStringResultOrError info = infoAccessPoint.getInfoItemString(device.getHiType(), device.getHiVersion(), "DeviceInfo");
        if (info.getResult() == null) {
            return;
        }
        synchronized (devices) {
            devices.add(device);
        }
    }

    @Implementation
    protected void native_removeDevice(long nativeRef, String serialNumber) {
        synchronized (devices) {
            devices.removeIf(d -> d.getSerialNr().equals(serialNumber));
        }
    }

    @Implementation
    protected void native_removeAllDevices(long nativeRef) {
        synchronized (devices) {
            devices.clear();
        }
    }

    // ---- answers of the interactor ----

    @Implementation
    protected void native_didChangeMonitoringDevice(long nativeRef, String serialNumber, MODeviceState deviceState, String info) {
        events.add(new Event("state", serialNumber, deviceState == MODeviceState.CONNECTED));
    }

    @Implementation
    protected void native_didReadSamObjectsOfDevice(long nativeRef, String serialNumber, ArrayList<MOObjectMessage> objectMessages) {
        events.add(new Event("read", serialNumber, objectMessages));
    }

    @Implementation
    protected void native_didWriteSamObjectsOfDevice(long nativeRef, String serialNumber, boolean success) {
        events.add(new Event("write", serialNumber, success));
    }

    @Implementation
    protected void native_didReadFileOfDevice(long nativeRef, String serialNumber, byte[] data) {
        events.add(new Event("readFile", serialNumber, data));
    }

    @Implementation
    protected void native_didWriteFileOfDevice(long nativeRef, String serialNumber, boolean success) {
        events.add(new Event("writeFile", serialNumber, success));
    }

    @Implementation
    protected void native_didElapseTimer(long nativeRef, int timerId) {
        events.add(new Event("timer", String.valueOf(timerId), timerId));
    }

    @Implementation
    protected void native_sendString(long nativeRef, String message) {
        worker.execute(() -> delegate.onStringReceived(message));
    }

    // ---- requests ----

    @Implementation
    protected void native_readWearingtimeJson(long nativeRef) {
        worker.execute(() -> delegate.didReadWearingtimeJson(jsonOfEach(serial -> {
            ByteBuffer time = ByteBuffer.wrap(read(serial, OBJ_WEARING_TIME).get((int) OBJ_WEARING_TIME));
            return new JSONObject().put("secondsSinceLastReset", time.getLong()).put("lastResetDate", time.getLong()).toString();
        })));
    }

    @Implementation
    protected void native_readSelfTestInfoJson(long nativeRef) {
        worker.execute(() -> delegate.didReadSelfTestInfoJson(jsonOfEach(serial -> text(read(serial, OBJ_SELF_TEST), OBJ_SELF_TEST))));
    }

    @Implementation
    protected void native_readErrorReportingJson(long nativeRef) {
        worker.execute(() -> delegate.didReadErrorReportingJson(jsonOfEach(serial -> text(read(serial, OBJ_ERROR_REPORT), OBJ_ERROR_REPORT))));
    }

    @Implementation
    protected void native_readBatteryStateJson(long nativeRef) {
        worker.execute(() -> delegate.didReadBatteryStateJson(jsonOfEach(serial ->
                new JSONObject().put("percentage", read(serial, OBJ_BATTERY).get((int) OBJ_BATTERY)[0] & 0xFF).toString())));
    }

    @Implementation
    protected void native_readHistateJson(long nativeRef) {
        worker.execute(() -> delegate.didReadHistateJson(jsonOfEach(serial -> {
            Map<Integer, byte[]> objects = read(serial, OBJ_BATTERY, OBJ_AUTO_ON, OBJ_HFP_WIDE_BAND, OBJ_WEARING_TIME);
            return new JSONObject()
                    .put("battery", objects.get((int) OBJ_BATTERY)[0] & 0xFF)
                    .put("autoOn", objects.get((int) OBJ_AUTO_ON)[0] != 0)
                    .put("hfpWideBand", objects.get((int) OBJ_HFP_WIDE_BAND)[0] != 0)
                    .put("secondsSinceLastReset", ByteBuffer.wrap(objects.get((int) OBJ_WEARING_TIME)).getLong())
                    .toString();
        })));
    }

    @Implementation
    protected void native_readWearingtime(long nativeRef) {
        worker.execute(() -> {
            ArrayList<MODeviceWearingtime> result = new ArrayList<>();
            eachDevice((serial, time) -> result.add(new MODeviceWearingtime(serial, time == null
                            ? new MOWearingtime(0, new Date(0), true) : new MOWearingtime(time.getLong(), new Date(time.getLong()), false))),
                    serial -> ByteBuffer.wrap(read(serial, OBJ_WEARING_TIME).get((int) OBJ_WEARING_TIME)));
            delegate.didReadWearingtime(result);
        });
    }

    @Implementation
    protected void native_readBatterystate(long nativeRef) {
        worker.execute(() -> {
            ArrayList<MODeviceBatterystate> result = new ArrayList<>();
            eachDevice((serial, level) -> result.add(new MODeviceBatterystate(serial, new MOBatterystate(level == null ? 0 : level, level == null))),
                    serial -> read(serial, OBJ_BATTERY).get((int) OBJ_BATTERY)[0] & 0xFF);
            delegate.didReadBatterystate(result);
        });
    }

    @Implementation
    protected void native_readAutoonstate(long nativeRef) {
        worker.execute(() -> delegate.didReadAutoonstate(autoOn(null)));
    }

    @Implementation
    protected void native_writeAutoonstate(long nativeRef, boolean onState) {
        worker.execute(() -> delegate.didWriteAutoonstate(autoOn(onState)));
    }

    private ArrayList<MODeviceAutoonstate> autoOn(Boolean newState) {
        ArrayList<MODeviceAutoonstate> result = new ArrayList<>();
        eachDevice((serial, on) -> result.add(new MODeviceAutoonstate(serial, new MOAutoonstate(on != null && on, on == null))),
                serial -> readBackFlag(serial, OBJ_AUTO_ON, newState));
        return result;
    }

    @Implementation
    protected void native_readHfpSupportWideBandSpeech(long nativeRef) {
        worker.execute(() -> delegate.didReadHfpSupportWideBandSpeech(hfp(null)));
    }

    @Implementation
    protected void native_writeHfpSupportWideBandSpeech(long nativeRef, boolean state) {
        worker.execute(() -> delegate.didWriteHfpSupportWideBandSpeech(hfp(state)));
    }

    private ArrayList<MODeviceHfpSupportWideBandSpeech> hfp(Boolean newState) {
        ArrayList<MODeviceHfpSupportWideBandSpeech> result = new ArrayList<>();
        eachDevice((serial, on) -> result.add(new MODeviceHfpSupportWideBandSpeech(serial, new MOHfpSupportWideBandSpeech(on != null && on, on == null))),
                serial -> readBackFlag(serial, OBJ_HFP_WIDE_BAND, newState));
        return result;
    }

    /** Writes the flag when one is given, then reads it back from the aid. */
    private Boolean readBackFlag(String serial, short objectId, Boolean newState) {
        if (newState != null && !write(serial, objectId, new byte[]{(byte) (newState ? 1 : 0)})) {
            return null;
        }
        return read(serial, objectId).get((int) objectId)[0] != 0;
    }

    @Implementation
    protected void native_readDoubleTapControl(long nativeRef) {
        worker.execute(() -> delegate.didReadDoubleTapControl(doubleTap(null)));
    }

    @Implementation
    protected void native_writeDoubleTapControl(long nativeRef, ArrayList<MODeviceDoubleTapControl> control) {
        Map<String, MODoubleTapControl> bySerial = new HashMap<>();
        for (MODeviceDoubleTapControl entry : control) {
            bySerial.put(entry.getSerialNumber(), entry.getDoubleTapControl());
        }
        worker.execute(() -> delegate.didWriteDoubleTapControl(doubleTap(bySerial)));
    }

    private ArrayList<MODeviceDoubleTapControl> doubleTap(Map<String, MODoubleTapControl> newValues) {
        ArrayList<MODeviceDoubleTapControl> result = new ArrayList<>();
        eachDevice((serial, value) -> result.add(new MODeviceDoubleTapControl(serial, value == null
                        ? new MODoubleTapControl(false, MODoubleTapControlAction.NONE, true)
                        : new MODoubleTapControl(value[0] != 0, MODoubleTapControlAction.values()[value[1]], false))),
                serial -> {
                    MODoubleTapControl newValue = newValues == null ? null : newValues.get(serial);
                    if (newValue != null && !write(serial, OBJ_DOUBLE_TAP, new byte[]{
                            (byte) (newValue.getAcceptStreamAndEndCallEnabled() ? 1 : 0), (byte) newValue.getAction().ordinal()})) {
                        return null;
                    }
                    return read(serial, OBJ_DOUBLE_TAP).get((int) OBJ_DOUBLE_TAP);
                });
        return result;
    }

    @Implementation
    protected void native_readRendezvousId(long nativeRef) {
        worker.execute(() -> {
            ArrayList<MODeviceRendezvousId> result = new ArrayList<>();
            eachDevice((serial, id) -> result.add(new MODeviceRendezvousId(serial, new MORendezvousId(id == null ? "" : id, id == null))),
                    serial -> text(read(serial, OBJ_RENDEZVOUS_ID), OBJ_RENDEZVOUS_ID));
            delegate.didReadRendezvousId(result);
        });
    }

    @Implementation
    protected void native_readLastReadChargingPeriodSeqNo(long nativeRef) {
        worker.execute(() -> delegate.didReadLastReadChargingPeriodSeqNo(chargingSeqNos(null)));
    }

    @Implementation
    protected void native_writeLastReadChargingPeriodSeqNo(long nativeRef, ArrayList<MODeviceLastReadChargingPeriodSeqNo> seqNr) {
        Map<String, Integer> bySerial = new HashMap<>();
        for (MODeviceLastReadChargingPeriodSeqNo entry : seqNr) {
            bySerial.put(entry.getSerialNumber(), entry.getLastReadChargingPeriodSeqNo().getSeqNo());
        }
        worker.execute(() -> delegate.didWriteLastReadChargingPeriodSeqNo(chargingSeqNos(bySerial)));
    }

    private ArrayList<MODeviceLastReadChargingPeriodSeqNo> chargingSeqNos(Map<String, Integer> newValues) {
        ArrayList<MODeviceLastReadChargingPeriodSeqNo> result = new ArrayList<>();
        eachDevice((serial, seqNo) -> result.add(new MODeviceLastReadChargingPeriodSeqNo(serial,
                        new MOLastReadChargingPeriodSeqNo(seqNo == null ? 0 : seqNo, seqNo == null))),
                serial -> readBackInt(serial, OBJ_LAST_CHARGING_SEQ, newValues == null ? null : newValues.get(serial)));
        return result;
    }

    @Implementation
    protected void native_readLastReadIntervalLoggingSeqNo(long nativeRef) {
        worker.execute(() -> delegate.didReadLastReadIntervalLoggingSeqNo(intervalSeqNos(null)));
    }

    @Implementation
    protected void native_writeLastReadIntervalLoggingSeqNo(long nativeRef, ArrayList<MODeviceLastReadIntervalLoggingSeqNo> seqNr) {
        Map<String, Integer> bySerial = new HashMap<>();
        for (MODeviceLastReadIntervalLoggingSeqNo entry : seqNr) {
            bySerial.put(entry.getSerialNumber(), entry.getLastReadIntervalLoggingSeqNo().getSeqNo());
        }
        worker.execute(() -> delegate.didWriteLastReadIntervalLoggingSeqNo(intervalSeqNos(bySerial)));
    }

    private ArrayList<MODeviceLastReadIntervalLoggingSeqNo> intervalSeqNos(Map<String, Integer> newValues) {
        ArrayList<MODeviceLastReadIntervalLoggingSeqNo> result = new ArrayList<>();
        eachDevice((serial, seqNo) -> result.add(new MODeviceLastReadIntervalLoggingSeqNo(serial,
                        new MOLastReadIntervalLoggingSeqNo(seqNo == null ? 0 : seqNo, seqNo == null))),
                serial -> readBackInt(serial, OBJ_LAST_INTERVAL_SEQ, newValues == null ? null : newValues.get(serial)));
        return result;
    }

    @Implementation
    protected void native_writeLastReadSeqNo(long nativeRef, ArrayList<MODeviceLastReadSeqNo> seqNr) {
        Map<String, MODeviceLastReadSeqNo> bySerial = new HashMap<>();
        for (MODeviceLastReadSeqNo entry : seqNr) {
            bySerial.put(entry.getSerialNumber(), entry);
        }
        worker.execute(() -> {
            ArrayList<MODeviceResult> result = new ArrayList<>();
            eachDevice((serial, ok) -> {
                if (bySerial.containsKey(serial)) {
                    result.add(new MODeviceResult(serial, ok == null));
                }
            }, serial -> {
                MODeviceLastReadSeqNo entry = bySerial.get(serial);
                if (entry == null) {
                    return true;
                }
                boolean ok = readBackInt(serial, OBJ_LAST_CHARGING_SEQ, entry.getNewLastReadChargingPeriodSeqNo()) != null
                        && readBackInt(serial, OBJ_LAST_INTERVAL_SEQ, entry.getNewLastReadIntervalLoggingSeqNo()) != null;
                return ok ? Boolean.TRUE : null;
            });
            delegate.didWriteLastReadSeqNo(result);
        });
    }

    private Integer readBackInt(String serial, short objectId, Integer newValue) {
        if (newValue != null && !write(serial, objectId, ByteBuffer.allocate(4).putInt(newValue).array())) {
            return null;
        }
        return ByteBuffer.wrap(read(serial, objectId).get((int) objectId)).getInt();
    }

    // ---- activity logs ----

    @Implementation
    protected void native_readActivityLog(long nativeRef, ArrayList<MODeviceActivityLogReadParameter> parameters) {
        Map<String, MOActivityLogReadParameter> bySerial = parametersBySerial(parameters);
        worker.execute(() -> delegate.didReadActivityLog(activityLogs(bySerial, 0, true, true)));
    }

    @Implementation
    protected void native_readFirstActivityLog(long nativeRef, int chunkSize) {
        worker.execute(() -> delegate.didReadActivityLog(activityLogs(null, chunkSize, true, true)));
    }

    @Implementation
    protected void native_readChargingPeriodActivityLog(long nativeRef, ArrayList<MODeviceActivityLogReadParameter> parameters) {
        Map<String, MOActivityLogReadParameter> bySerial = parametersBySerial(parameters);
        worker.execute(() -> delegate.didReadChargingPeriodActivityLog(activityLogs(bySerial, 0, true, false)));
    }

    @Implementation
    protected void native_readIntervalLoggingActivityLog(long nativeRef, ArrayList<MODeviceActivityLogReadParameter> parameters) {
        Map<String, MOActivityLogReadParameter> bySerial = parametersBySerial(parameters);
        worker.execute(() -> delegate.didReadIntervalLoggingActivityLog(activityLogs(bySerial, 0, false, true)));
    }

    private static Map<String, MOActivityLogReadParameter> parametersBySerial(List<MODeviceActivityLogReadParameter> parameters) {
        Map<String, MOActivityLogReadParameter> bySerial = new HashMap<>();
        for (MODeviceActivityLogReadParameter entry : parameters) {
            bySerial.put(entry.getSerialNumber(), entry.getParameter());
        }
        return bySerial;
    }

    /**
     * The entries after the given sequence numbers (all of them without parameters), at most
     * maxNumberOfElements (or chunkSize) of each log.
     */
    private ArrayList<MODeviceActivityLog> activityLogs(Map<String, MOActivityLogReadParameter> parameters, int chunkSize,
                                                         boolean chargingPeriods, boolean intervalLogs) {
        ArrayList<MODeviceActivityLog> result = new ArrayList<>();
        eachDevice((serial, log) -> {
            if (parameters == null || parameters.containsKey(serial)) {
                result.add(new MODeviceActivityLog(serial, log != null ? log : new MOActivityLog("", 0, 0, false, true)));
            }
        }, serial -> {
            if (parameters != null && !parameters.containsKey(serial)) {
                return null;
            }
            MOActivityLogReadParameter parameter = parameters == null ? null : parameters.get(serial);
            int max = parameter == null ? chunkSize : parameter.getMaxNumberOfElements();
            int lastCp = parameter == null || parameter.getLastReadChargingPeriodSeqNo() == null ? 0 : parameter.getLastReadChargingPeriodSeqNo();
            int lastIl = parameter == null || parameter.getLastReadIntervalLoggingSeqNo() == null ? 0 : parameter.getLastReadIntervalLoggingSeqNo();
            Map<Integer, byte[]> objects = read(serial, OBJ_CHARGING_LOG, OBJ_INTERVAL_LOG);
            JSONArray cp = after(new JSONArray(new String(objects.get((int) OBJ_CHARGING_LOG), StandardCharsets.UTF_8)), lastCp, max);
            JSONArray il = after(new JSONArray(new String(objects.get((int) OBJ_INTERVAL_LOG), StandardCharsets.UTF_8)), lastIl, max);
            boolean completed = true;
            JSONObject json = new JSONObject();
            if (chargingPeriods) {
                json.put("chargingPeriods", cp.optJSONArray(0));
                lastCp = cp.getInt(1);
                completed = cp.getBoolean(2);
            }
            if (intervalLogs) {
                json.put("intervalLogs", il.optJSONArray(0));
                lastIl = il.getInt(1);
                completed &= il.getBoolean(2);
            }
            return new MOActivityLog(json.toString(), lastCp, lastIl, completed, false);
        });
        return result;
    }

    /** [entries after lastSeqNo (at most max), the last sequence number taken, whether none is left]. */
    private static JSONArray after(JSONArray log, int lastSeqNo, int max) throws JSONException {
        JSONArray taken = new JSONArray();
        boolean completed = true;
        for (int i = 0; i < log.length(); i++) {
            JSONObject entry = log.getJSONObject(i);
            if (entry.getInt("seqNo") > lastSeqNo) {
                if (taken.length() < max) {
                    taken.put(entry);
                } else {
                    completed = false;
                }
            }
        }
        int newLast = taken.length() == 0 ? lastSeqNo : taken.getJSONObject(taken.length() - 1).getInt("seqNo");
        return new JSONArray().put(taken).put(newLast).put(completed);
    }

    // ---- one request over the stored devices ----

    private interface Collector<T> {
        void add(String serial, T value);
    }

    /** Runs the step on each stored device while it is connected; null means the device failed. */
    private <T> void eachDevice(Collector<T> collector, Step<T> step) {
        List<MODevice> snapshot;
        synchronized (devices) {
            snapshot = new ArrayList<>(devices);
        }
        for (MODevice device : snapshot) {
            String serial = device.getSerialNr();
            T value = null;
            if (connect(serial)) {
                try {
                    value = step.run(serial);
                } catch (JSONException | RuntimeException e) {
                    value = null;
                }
                disconnect(serial);
            }
            collector.add(serial, value);
        }
    }

    private ArrayList<MODeviceJsonString> jsonOfEach(Step<String> step) {
        ArrayList<MODeviceJsonString> result = new ArrayList<>();
        eachDevice((serial, json) -> result.add(new MODeviceJsonString(serial, new MOJsonString(json == null ? "" : json, json == null))), step);
        return result;
    }

    private boolean connect(String serial) {
        events.clear();
        interactor.connectMonitoringDevice(serial);
        Event event = await("state", serial);
        return event != null && (Boolean) event.value;
    }

    private void disconnect(String serial) {
        interactor.disconnectMonitoringDevice(serial);
        await("state", serial);
    }

    /** The objects read, by id; throws when the read fails (the interactor answers an empty list). */
    @SuppressWarnings("unchecked")
    private Map<Integer, byte[]> read(String serial, short... objectIds) {
        ArrayList<MOReadObjectRequest> requests = new ArrayList<>();
        for (short id : objectIds) {
            requests.add(new MOReadObjectRequest(id, null));
        }
        interactor.readSamObjectsOfDevice(serial, requests);
        Event event = await("read", serial);
        List<MOObjectMessage> messages = event == null ? null : (List<MOObjectMessage>) event.value;
        if (messages == null || messages.isEmpty()) {
            throw new IllegalStateException("read failed on " + serial);
        }
        Map<Integer, byte[]> objects = new HashMap<>();
        for (MOObjectMessage message : messages) {
            objects.put(message.getObjectId(), message.getSerializedObjectPayload());
        }
        return objects;
    }

    private boolean write(String serial, short objectId, byte[] content) {
        ArrayList<MOObjectMessage> messages = new ArrayList<>();
        messages.add(new MOObjectMessage(objectId, null, content));
        interactor.writeSamObjectsOfDevice(serial, messages);
        Event event = await("write", serial);
        return event != null && (Boolean) event.value;
    }

    private static String text(Map<Integer, byte[]> objects, short objectId) {
        return new String(objects.get((int) objectId), StandardCharsets.UTF_8);
    }

    /** The next answer of this kind for this device; other answers are dropped. */
    private Event await(String kind, String serial) {
        long deadline = System.currentTimeMillis() + STEP_TIMEOUT_MS;
        try {
            while (true) {
                long left = deadline - System.currentTimeMillis();
                Event event = left > 0 ? events.poll(left, TimeUnit.MILLISECONDS) : null;
                if (event == null || (event.kind.equals(kind) && event.serial.equals(serial))) {
                    return event;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
