/*
 * Connects a native monitoring engine, loaded from the MonitoringJni library and held in moBridge,
 * to a left and a right paired Device. The engine is driven from two sides. The public read and
 * write methods pass requests into it. It calls back through two adapters built in the
 * constructor. The interactor adapter takes the engine's requests for connecting, object reads and
 * writes, file access and timers, posts each to the supplied Handler, runs it on the matching
 * Device and feeds the outcome back into moBridge. The monitoring adapter turns each per-device
 * result list into a map keyed by serial number for the app's MonitoringDelegate. Connection
 * handles are kept per serial in clientHandle, and until storeDevicesForMonitoring sets the paired
 * devices every device request is answered with a disconnected state.
 */
package com.galvemex.monitoring;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galvemex.mobilecore.ArrayContext;
import com.galvemex.mobilecore.CommunicationFailureReason;
import com.galvemex.mobilecore.ConnectionFailureReason;
import com.galvemex.mobilecore.ConnectionManager;
import com.galvemex.mobilecore.Device;
import com.galvemex.mobilecore.DeviceDescriptor;
import com.galvemex.mobilecore.DisconnectReason;
import com.galvemex.mobilecore.FileName;
import com.galvemex.mobilecore.FileReader;
import com.galvemex.mobilecore.ObjectId;
import com.galvemex.mobilecore.ObjectMessage;
import com.galvemex.mobilecore.ObjectPayload;
import com.galvemex.mobilecore.ObjectReader;
import com.galvemex.mobilecore.ObjectRequest;
import com.galvemex.mobilecore.ObjectResponse;
import com.galvemex.mobilecore.OpenOptions;
import com.galvemex.monitoring.timer.impl.TimerFactory;
import com.galvemex.remotesupport.manager.mobilecore.infodata.InfoDbGlue;
import com.galvemex.remotesupport.manager.mobilecore.infodata.InfoDbGlueForMonitoring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitoringBridge {

    /**
     * Receives results from the engine, each as a map from device serial number to that device's
     * value, with one entry per device that appears in the engine's result list.
     */
    public interface MonitoringDelegate {
        void onStringReceived(String s);

        void didReadWearingtimeJson(Map<String, MOJsonString> serialWearingtimeJsonStrings);

        void didReadHistateJson(Map<String, MOJsonString> serialHistateJsonStrings);

        void didReadSelfTestInfoJson(Map<String, MOJsonString> selfTestInfoJsonStrings);

        void didReadErrorReportingJson(Map<String, MOJsonString> errorReportingJsonStrings);

        void didReadBatteryStateJson(Map<String, MOJsonString> batteryStateJsonStrings);

        void didReadWearingtime(Map<String, MOWearingtime> serialToWearingtime);

        void didReadBatteryState(Map<String, MOBatterystate> serialToBatterystate);

        void didReadAutoonState(Map<String, MOAutoonstate> serialToAutoonstate);

        void didWriteAutoonState(Map<String, MOAutoonstate> serialToAutoonstate);

        void didReadHfpSupportWideBandSpeech(Map<String, MOHfpSupportWideBandSpeech> serialToHfpSupportWideBandSpeech);

        void didWriteHfpSupportWideBandSpeech(Map<String, MOHfpSupportWideBandSpeech> serialToHfpSupportWideBandSpeech);

        void didReadDoubleTapControl(Map<String, MODoubleTapControl> serialToDoubleTapControl);

        void didWriteDoubleTapControl(Map<String, MODoubleTapControl> serialToDoubleTapControl);

        void didReadRendezvousId(Map<String, MORendezvousId> serialToRendezvousId);

        void didReadLastReadChargingPeriodSeqNo(Map<String, MOLastReadChargingPeriodSeqNo> serialToLastReadChargingPeriodSeqNo);

        void didReadLastReadIntervalLoggingSeqNo(Map<String, MOLastReadIntervalLoggingSeqNo> serialToLastReadIntervalLoggingSeqNo);

        void didWriteLastReadChargingPeriodSeqNo(Map<String, MOLastReadChargingPeriodSeqNo> serialToLastReadChargingPeriodSeqNo);

        void didWriteLastReadIntervalLoggingSeqNo(Map<String, MOLastReadIntervalLoggingSeqNo> serialToLastReadIntervalLoggingSeqNo);

        void didWriteLastReadSeqNo(Map<String, Boolean> serialToSuccessful);

        void didReadActivityLog(Map<String, MOActivityLog> serialToActivityLog);

        void didReadChargingPeriodActivityLog(Map<String, MOActivityLog> serialToChargingPeriodActivityLog);

        void didReadIntervalLoggingActivityLog(Map<String, MOActivityLog> serialToIntervalLoggingActivityLog);
    }

    /**
     * Log tag shared by every log line in this class, including those inside the adapters and the
     * connection observer.
     */
    private static String TAG = MonitoringBridge.class.getSimpleName();
    /**
     * Delay in milliseconds before a timer requested through startTimer fires; every timer uses
     * this same delay whatever its sequence number.
     */
    private static final int TIMER_DELAY = 200;

    /**
     * Kept as a field, but the result adapter forwards through the constructor parameter it
     * captured, which is the same object.
     */
    private MonitoringDelegate monitoringDelegate;
    /**
     * Queue on which every interactor request, connection callback and timer runs, so Device
     * calls, clientHandle updates from those paths and engine notifications happen one after
     * another.
     */
    private Handler handler;

    /**
     * Adapter the engine calls to reach the devices; each of its requests is posted to the handler
     * rather than run on the engine's calling thread.
     */
    private MOInteractorDelegate moInteractorDelegate;
    /**
     * Adapter the engine calls with results; unlike the interactor it does not post to the
     * handler, so it runs on whatever thread the engine calls it from.
     */
    private MOMonitoringDelegate moMonitoringDelegate;

    /**
     * Delay in milliseconds passed to releaseConnection on a requested disconnect or when the
     * paired devices are replaced; the observer's failure and remote-disconnect paths release with
     * zero delay instead.
     */
    private static final int releaseDelayMs = 2000;
    /**
     * Assigned last in the constructor, after both adapters exist, because they are passed into
     * its creation.
     */
    private MOBridge moBridge;
    /**
     * Both null until storeDevicesForMonitoring runs; getDevice matches serial numbers only
     * against these two fields.
     */
    private Device pairedLeft;
    private Device pairedRight;
    /**
     * One observer instance is shared by every connection request, so its callbacks identify the
     * device from their Device argument.
     */
    private ManagerConnectionObserverForMonitoring managerConnectionObserverForMonitoring;
    /**
     * Handle returned by requestConnection, keyed by serial number; every releaseConnection in
     * this class is guarded by a lookup here and followed by removal, so the same entry is not
     * released again.
     */
    private Map<String, Integer> clientHandle = new HashMap<>();

    static {
        // Runs when the class is first initialized; if the library cannot be loaded, the
        // UnsatisfiedLinkError stops initialization and the class cannot be used.
        System.loadLibrary("MonitoringJni");
    }

    /**
     * Builds the result adapter and the device adapter, then creates moBridge from them and
     * moInfoAccessPoint; the interactor touches moBridge only inside runnables posted to the
     * handler.
     */
    public MonitoringBridge(MonitoringDelegate monitoringDelegate, Handler handler, MOInfoAccessPoint moInfoAccessPoint) {
        this.monitoringDelegate = monitoringDelegate;
        this.managerConnectionObserverForMonitoring = new ManagerConnectionObserverForMonitoring();
        this.handler = handler;

        this.moMonitoringDelegate = new MOMonitoringDelegate() {
            @Override
            public void onStringReceived(String s) {
                // Engine text is both logged and handed on to the app unchanged.
                Log.i(TAG, "### Log: " + s);
                monitoringDelegate.onStringReceived(s);
            }

            @Override
            public void didReadWearingtimeJson(ArrayList<MODeviceJsonString> deviceJsonStrings) {
                // Each result list becomes a map keyed by serial number; if two entries share a
                // serial the later one overwrites the earlier, and an empty list still produces a
                // callback with an empty map. The result callbacks that follow use the same
                // conversion.
                Map<String, MOJsonString> serialWearingtimeJsonStrings = new HashMap<>();

                for (MODeviceJsonString deviceJsonString : deviceJsonStrings) {
                    serialWearingtimeJsonStrings.put(deviceJsonString.getSerialNumber(), deviceJsonString.getJsonString());
                }
                monitoringDelegate.didReadWearingtimeJson(serialWearingtimeJsonStrings);
            }

            @Override
            public void didReadHistateJson(ArrayList<MODeviceJsonString> deviceJsonStrings) {
                Map<String, MOJsonString> serialHistateJsonStrings = new HashMap<>();

                for (MODeviceJsonString deviceJsonString : deviceJsonStrings) {
                    serialHistateJsonStrings.put(deviceJsonString.getSerialNumber(), deviceJsonString.getJsonString());
                }
                monitoringDelegate.didReadHistateJson(serialHistateJsonStrings);
            }

            @Override
            public void didReadSelfTestInfoJson(ArrayList<MODeviceJsonString> deviceJsonStrings) {
                Map<String, MOJsonString> selfTestInfoJsonStrings = new HashMap<>();

                for (MODeviceJsonString deviceJsonString : deviceJsonStrings) {
                    selfTestInfoJsonStrings.put(deviceJsonString.getSerialNumber(), deviceJsonString.getJsonString());
                }
                monitoringDelegate.didReadSelfTestInfoJson(selfTestInfoJsonStrings);
            }

            @Override
            public void didReadErrorReportingJson(ArrayList<MODeviceJsonString> deviceJsonStrings) {
                Map<String, MOJsonString> moJsonStringMap = new HashMap<>();
                for (MODeviceJsonString deviceJsonString : deviceJsonStrings) {
                    moJsonStringMap.put(deviceJsonString.getSerialNumber(), deviceJsonString.getJsonString());
                }
                monitoringDelegate.didReadErrorReportingJson(moJsonStringMap);
            }

            @Override
            public void didReadBatteryStateJson(ArrayList<MODeviceJsonString> deviceJsonStrings) {
                Map<String, MOJsonString> moJsonStringMap = new HashMap<>();
                for (MODeviceJsonString deviceJsonString : deviceJsonStrings) {
                    moJsonStringMap.put(deviceJsonString.getSerialNumber(), deviceJsonString.getJsonString());
                }
                monitoringDelegate.didReadBatteryStateJson(moJsonStringMap);
            }

            @Override
            public void didReadWearingtime(ArrayList<MODeviceWearingtime> deviceWearingtimes) {
                Map<String, MOWearingtime> moWearingtimeMap = new HashMap<>();
                for (MODeviceWearingtime deviceWearingtime : deviceWearingtimes) {
                    moWearingtimeMap.put(deviceWearingtime.getSerialNumber(), deviceWearingtime.getWearingtime());
                }
                monitoringDelegate.didReadWearingtime(moWearingtimeMap);
            }

            // The engine's callback is spelled didReadBatterystate; it feeds the app's
            // didReadBatteryState.
            @Override
            public void didReadBatterystate(ArrayList<MODeviceBatterystate> deviceBatterystates) {
                Map<String, MOBatterystate> moBatterystateMap = new HashMap<>();
                for (MODeviceBatterystate deviceBatterystate : deviceBatterystates) {
                    moBatterystateMap.put(deviceBatterystate.getSerialNumber(), deviceBatterystate.getBatterystate());
                }
                monitoringDelegate.didReadBatteryState(moBatterystateMap);
            }

            @Override
            public void didReadAutoonstate(ArrayList<MODeviceAutoonstate> moDeviceAutoonstates) {
                Map<String, MOAutoonstate> moAutoonstateMap = new HashMap<>();
                for (MODeviceAutoonstate moDeviceAutoonstate : moDeviceAutoonstates) {
                    moAutoonstateMap.put(moDeviceAutoonstate.getSerialNumber(), moDeviceAutoonstate.getAutoonstate());
                }
                monitoringDelegate.didReadAutoonState(moAutoonstateMap);
            }

            @Override
            public void didWriteAutoonstate(ArrayList<MODeviceAutoonstate> moDeviceAutoonstates) {
                Map<String, MOAutoonstate> moAutoonstateMap = new HashMap<>();
                for (MODeviceAutoonstate moDeviceAutoonstate : moDeviceAutoonstates) {
                    moAutoonstateMap.put(moDeviceAutoonstate.getSerialNumber(), moDeviceAutoonstate.getAutoonstate());
                }
                monitoringDelegate.didWriteAutoonState(moAutoonstateMap);
            }

            @Override
            public void didReadHfpSupportWideBandSpeech(ArrayList<MODeviceHfpSupportWideBandSpeech> moDeviceHfpSupportWideBandSpeeches) {
                Map<String, MOHfpSupportWideBandSpeech> moWideband = new HashMap<>();
                for (MODeviceHfpSupportWideBandSpeech moDeviceHfpSupportWideBandSpeech : moDeviceHfpSupportWideBandSpeeches) {
                    moWideband.put(moDeviceHfpSupportWideBandSpeech.getSerialNumber(), moDeviceHfpSupportWideBandSpeech.getHfpSupportWideBandSpeech());
                }
                monitoringDelegate.didReadHfpSupportWideBandSpeech(moWideband);
            }

            @Override
            public void didWriteHfpSupportWideBandSpeech(ArrayList<MODeviceHfpSupportWideBandSpeech> moDeviceHfpSupportWideBandSpeeches) {
                Map<String, MOHfpSupportWideBandSpeech> moWideband = new HashMap<>();
                for (MODeviceHfpSupportWideBandSpeech moDeviceHfpSupportWideBandSpeech : moDeviceHfpSupportWideBandSpeeches) {
                    moWideband.put(moDeviceHfpSupportWideBandSpeech.getSerialNumber(), moDeviceHfpSupportWideBandSpeech.getHfpSupportWideBandSpeech());
                }
                monitoringDelegate.didWriteHfpSupportWideBandSpeech(moWideband);
            }

            @Override
            public void didReadDoubleTapControl(ArrayList<MODeviceDoubleTapControl> moDeviceDoubleTapControls) {
                Map<String, MODoubleTapControl> moDoubleTapControl = new HashMap<>();
                for (MODeviceDoubleTapControl moDeviceDoubleTapControl : moDeviceDoubleTapControls) {
                    moDoubleTapControl.put(moDeviceDoubleTapControl.getSerialNumber(), moDeviceDoubleTapControl.getDoubleTapControl());
                }
                monitoringDelegate.didReadDoubleTapControl(moDoubleTapControl);
            }

            @Override
            public void didWriteDoubleTapControl(ArrayList<MODeviceDoubleTapControl> moDeviceDoubleTapControls) {
                Map<String, MODoubleTapControl> moDoubleTapControl = new HashMap<>();
                for (MODeviceDoubleTapControl moDeviceDoubleTapControl : moDeviceDoubleTapControls) {
                    moDoubleTapControl.put(moDeviceDoubleTapControl.getSerialNumber(), moDeviceDoubleTapControl.getDoubleTapControl());
                }
                monitoringDelegate.didWriteDoubleTapControl(moDoubleTapControl);
            }

            @Override
            public void didReadRendezvousId(ArrayList<MODeviceRendezvousId> moDeviceRendezvousIds) {
                Map<String, MORendezvousId> moRendezvousId = new HashMap<>();
                for (MODeviceRendezvousId moDeviceRendezvousId : moDeviceRendezvousIds) {
                    moRendezvousId.put(moDeviceRendezvousId.getSerialNumber(), moDeviceRendezvousId.getRendezvousId());
                }
                monitoringDelegate.didReadRendezvousId(moRendezvousId);
            }

            @Override
            public void didReadLastReadChargingPeriodSeqNo(ArrayList<MODeviceLastReadChargingPeriodSeqNo> moDeviceLastReadChargingPeriodSeqNos) {
                Map<String, MOLastReadChargingPeriodSeqNo> lastReadChargingPeriodSeqNos = new HashMap<>();
                for (MODeviceLastReadChargingPeriodSeqNo moDeviceLastReadChargingPeriodSeqNo : moDeviceLastReadChargingPeriodSeqNos) {
                    lastReadChargingPeriodSeqNos.put(moDeviceLastReadChargingPeriodSeqNo.getSerialNumber(), moDeviceLastReadChargingPeriodSeqNo.getLastReadChargingPeriodSeqNo());
                }
                monitoringDelegate.didReadLastReadChargingPeriodSeqNo(lastReadChargingPeriodSeqNos);
            }

            @Override
            public void didReadLastReadIntervalLoggingSeqNo(ArrayList<MODeviceLastReadIntervalLoggingSeqNo> moDeviceLastReadIntervalLoggingSeqNos) {
                Map<String, MOLastReadIntervalLoggingSeqNo> lastReadIntervalLoggingSeqNos = new HashMap<>();
                for (MODeviceLastReadIntervalLoggingSeqNo moDeviceLastReadIntervalLoggingSeqNo : moDeviceLastReadIntervalLoggingSeqNos) {
                    lastReadIntervalLoggingSeqNos.put(moDeviceLastReadIntervalLoggingSeqNo.getSerialNumber(), moDeviceLastReadIntervalLoggingSeqNo.getLastReadIntervalLoggingSeqNo());
                }
                monitoringDelegate.didReadLastReadIntervalLoggingSeqNo(lastReadIntervalLoggingSeqNos);
            }

            @Override
            public void didWriteLastReadChargingPeriodSeqNo(ArrayList<MODeviceLastReadChargingPeriodSeqNo> moDeviceLastReadChargingPeriodSeqNos) {
                Map<String, MOLastReadChargingPeriodSeqNo> lastReadChargingPeriodSeqNos = new HashMap<>();
                for (MODeviceLastReadChargingPeriodSeqNo moDeviceLastReadChargingPeriodSeqNo : moDeviceLastReadChargingPeriodSeqNos) {
                    lastReadChargingPeriodSeqNos.put(moDeviceLastReadChargingPeriodSeqNo.getSerialNumber(), moDeviceLastReadChargingPeriodSeqNo.getLastReadChargingPeriodSeqNo());
                }
                monitoringDelegate.didWriteLastReadChargingPeriodSeqNo(lastReadChargingPeriodSeqNos);
            }

            @Override
            public void didWriteLastReadIntervalLoggingSeqNo(ArrayList<MODeviceLastReadIntervalLoggingSeqNo> moDeviceLastReadIntervalLoggingSeqNos) {
                Map<String, MOLastReadIntervalLoggingSeqNo> lastReadIntervalLoggingSeqNos = new HashMap<>();
                for (MODeviceLastReadIntervalLoggingSeqNo moDeviceLastReadIntervalLoggingSeqNo : moDeviceLastReadIntervalLoggingSeqNos) {
                    lastReadIntervalLoggingSeqNos.put(moDeviceLastReadIntervalLoggingSeqNo.getSerialNumber(), moDeviceLastReadIntervalLoggingSeqNo.getLastReadIntervalLoggingSeqNo());
                }
                monitoringDelegate.didWriteLastReadIntervalLoggingSeqNo(lastReadIntervalLoggingSeqNos);
            }

            @Override
            public void didWriteLastReadSeqNo(ArrayList<MODeviceResult> moDeviceResults) {
                Map<String, Boolean> serialToSuccessful = new HashMap<>();
                for (MODeviceResult moDeviceResult : moDeviceResults) {
                    serialToSuccessful.put(moDeviceResult.getSerialNumber(), moDeviceResult.getError());
                }
                monitoringDelegate.didWriteLastReadSeqNo(serialToSuccessful);
            }

            // The three activity-log callbacks build the same map type but reach separate app
            // callbacks, so the app can tell which log was read.
            @Override
            public void didReadActivityLog(ArrayList<MODeviceActivityLog> moDevicesActivityLogs) {
                Map<String, MOActivityLog> activityLogs = new HashMap<>();
                for (MODeviceActivityLog moDeviceActivityLog : moDevicesActivityLogs) {
                    activityLogs.put(moDeviceActivityLog.getSerialNumber(), moDeviceActivityLog.getActivityLog());
                }
                monitoringDelegate.didReadActivityLog(activityLogs);
            }

            @Override
            public void didReadChargingPeriodActivityLog(ArrayList<MODeviceActivityLog> moDevicesActivityLogs) {
                Map<String, MOActivityLog> activityLogs = new HashMap<>();
                for (MODeviceActivityLog moDeviceActivityLog : moDevicesActivityLogs) {
                    activityLogs.put(moDeviceActivityLog.getSerialNumber(), moDeviceActivityLog.getActivityLog());
                }
                monitoringDelegate.didReadChargingPeriodActivityLog(activityLogs);
            }

            @Override
            public void didReadIntervalLoggingActivityLog(ArrayList<MODeviceActivityLog> moDevicesActivityLogs) {
                Map<String, MOActivityLog> activityLogs = new HashMap<>();
                for (MODeviceActivityLog moDeviceActivityLog : moDevicesActivityLogs) {
                    activityLogs.put(moDeviceActivityLog.getSerialNumber(), moDeviceActivityLog.getActivityLog());
                }
                monitoringDelegate.didReadIntervalLoggingActivityLog(activityLogs);
            }
        };

        moInteractorDelegate = new MOInteractorDelegate() {
            @Override
            public void connectMonitoringDevice(final String serialNumber) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "connectMonitoringDevice " + serialNumber);
                        Device device = getDevice(serialNumber);
                        if (device != null) {
                            // Connection settings are passed to the device layer as given; the
                            // handle that requestConnection returns is what releaseConnection
                            // needs later.
                            OpenOptions.ConnectionObject connectionObject = new OpenOptions.ConnectionObject(0, (short) 10, (short) 10, OpenOptions.ConfidentialityLevel.HealthData, OpenOptions.IntegrityLevel.PersistentDenialOfService);
                            OpenOptions openOptions = new OpenOptions(OpenOptions.ConnectionMode.Standard, 20, 11, false, connectionObject, false, false, false) ;
                            Integer clientHandleInt = device.requestConnection(openOptions, managerConnectionObserverForMonitoring);
                            // A second connect for the same serial replaces the stored handle, so
                            // only the newest handle is released later by this class.
                            clientHandle.put(serialNumber, clientHandleInt);
                        } else {
                            Log.i(TAG, "serialNumber doesn't match any of the paired devices.");
                            didDisconnectMonitoringDevice(serialNumber, "serialNumber doesn't match any of the paired devices.");
                        }
                    }
                });
            }

            @Override
            public void readSamObjectsOfDevice(final String serialNumber, final ArrayList<MOReadObjectRequest> moReadObjectRequests) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "readSamObjectsOfDevice " + serialNumber);
                        Device device = getDevice(serialNumber);
                        if (device != null) {
                            // Each engine request is rebuilt as a device-layer request; a null
                            // context stays null, otherwise its start offset and count become an
                            // ArrayContext.
                            List<ObjectRequest> objectRequests = new ArrayList<>();
                            for (MOReadObjectRequest moReadObjectRequest : moReadObjectRequests) {
                                if (moReadObjectRequest.getContext() == null) {
                                    objectRequests.add(new ObjectRequest(new ObjectId(moReadObjectRequest.getObjectId()), null));
                                } else {
                                    objectRequests.add(new ObjectRequest(
                                            new ObjectId(moReadObjectRequest.getObjectId()),
                                            new ArrayContext(moReadObjectRequest.getContext().getStartOffset(), moReadObjectRequest.getContext().getCount())));
                                }
                            }
                            // device.read returns its result directly, so the handler thread waits
                            // here until the read completes.
                            ObjectReader.ReadResult readResult = device.read(objectRequests);
                            ArrayList<MOObjectMessage> objectMessages = new ArrayList<>();
                            // On a communication failure no responses are copied, and the engine
                            // receives an empty list, just as for a read that returned nothing;
                            // for example two requests that hit a failure produce an empty list,
                            // not two messages.
                            if (readResult.getCommunicationFailureReason() == null) {
                                for (ObjectResponse objectResponse : readResult.getResponse()) {
                                    // Response contexts are converted back the same way, from
                                    // getOffset and getCount into an MOArrayContext.
                                    if (objectResponse.getContext() == null) {
                                        objectMessages.add(new MOObjectMessage(objectResponse.getId().getId(), null, objectResponse.getContent().getContent()));
                                    } else {
                                        objectMessages.add(new MOObjectMessage(objectResponse.getId().getId(), new MOArrayContext(objectResponse.getContext().getOffset(), objectResponse.getContext().getCount()), objectResponse.getContent().getContent()));
                                    }
                                }
                            }
                            // Reported for every known device, whether the read succeeded or
                            // failed.
                            moBridge.didReadSamObjectsOfDevice(serialNumber, objectMessages);
                        } else {
                            Log.i(TAG, "serialNumber doesn't match any of the paired devices.");
                            didDisconnectMonitoringDevice(serialNumber, "serialNumber doesn't match any of the paired devices.");
                        }
                    }
                });
            }

            @Override
            public void writeSamObjectsOfDevice(final String serialNumber, final ArrayList<MOObjectMessage> moObjectMessages) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "writeSamObjectsOfDevice " + serialNumber);
                        Device device = getDevice(serialNumber);
                        if (device != null) {
                            // Messages are rebuilt like read requests, with the serialized payload
                            // wrapped in an ObjectPayload.
                            List<ObjectMessage> objectMessages = new ArrayList<>();
                            for (MOObjectMessage moObjectMessage : moObjectMessages) {
                                if (moObjectMessage.getContext() == null) {
                                    objectMessages.add(new ObjectMessage(
                                            new ObjectId(moObjectMessage.getObjectId()),
                                            null,
                                            new ObjectPayload(moObjectMessage.getSerializedObjectPayload())));
                                } else {
                                    objectMessages.add(new ObjectMessage(
                                            new ObjectId(moObjectMessage.getObjectId()),
                                            new ArrayContext(moObjectMessage.getContext().getStartOffset(), moObjectMessage.getContext().getCount()),
                                            new ObjectPayload(moObjectMessage.getSerializedObjectPayload())));
                                }
                            }
                            Log.i(TAG, "Ready to write : " + objectMessages.toString());
                            // Synchronous write returning either null or a failure reason; the
                            // reason itself is only logged and never reaches the engine.
                            CommunicationFailureReason communicationFailureReason = device.write(objectMessages);
                            if(communicationFailureReason != null) {
                                Log.i(TAG, "CommunicationFailerReason : " + communicationFailureReason.toString());
                            } else {
                                Log.i(TAG, "device.write(objectMessages); SUCCESS !");
                            }
                            // The flag passed here is true when device.write returned null (success)
                            // and false when it returned a failure reason.
                            moBridge.didWriteSamObjectsOfDevice(serialNumber, communicationFailureReason == null);
                        } else {
                            Log.i(TAG, "serialNumber doesn't match any of the paired devices.");
                            didDisconnectMonitoringDevice(serialNumber, "serialNumber doesn't match any of the paired devices.");
                        }

                    }
                });
            }

            @Override
            public void readFileOfDevice(final String serialNumber, final MOFileName moFilename) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "readFileOfDevice " + serialNumber);
                        Device device = getDevice(serialNumber);
                        if (device != null) {
                            // Names other than the two known ones become FileName.Unknown and are
                            // still passed to readFile; the result's data goes to the engine with
                            // no separate failure signal.
                            FileReader.FileReadResult fileReadResult = device.readFile(map(moFilename));
                            moBridge.didReadFileOfDevice(serialNumber, fileReadResult.getData());
                        } else {
                            Log.i(TAG, "serialNumber doesn't match any of the paired devices.");
                            didDisconnectMonitoringDevice(serialNumber, "serialNumber doesn't match any of the paired devices.");
                        }

                    }
                });
            }

            @Override
            public void writeFileOfDevice(final String serialNumber, final MOFileName moFilename, final byte[] bytes) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "writeFileOfDevice " + serialNumber);
                        Device device = getDevice(serialNumber);
                        if (device != null) {
                            CommunicationFailureReason communicationFailureReason;
                            // Only the two writable names reach the device; any other name ends
                            // here with CommunicationFailed and the device is never contacted.
                            switch (moFilename) {
                                case SHAREDCLIENTDATA:
                                    communicationFailureReason = device.writeFile(FileName.SharedClientData, bytes);
                                    break;
                                case FITTINGBLOB:
                                    communicationFailureReason = device.writeFile(FileName.FittingBlob, bytes);
                                    break;
                                default:
                                    communicationFailureReason = CommunicationFailureReason.CommunicationFailed;
                                    break;
                            }
                            if (communicationFailureReason != null) {
                                Log.i(TAG, "Error while writing to file: " + communicationFailureReason.name());
                            }
                            // The flag is true when the write succeeded, and false when it failed
                            // or the file name was not writable.
                            moBridge.didWriteFileOfDevice(serialNumber, communicationFailureReason == null);
                        } else {
                            Log.i(TAG, "serialNumber doesn't match any of the paired devices.");
                            didDisconnectMonitoringDevice(serialNumber, "serialNumber doesn't match any of the paired devices.");
                        }
                    }
                });
            }

            @Override
            public void disconnectMonitoringDevice(final String serialNumber) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "disconnectMonitoringDevice " + serialNumber);
                        Device device = getDevice(serialNumber);
                        if (device != null) {
                            // Without a stored handle there is nothing to release and no state
                            // change is reported for a known device.
                            if (clientHandle.get(serialNumber) != null) {
                                // The release itself waits releaseDelayMs, but the entry is
                                // removed at once, so a repeated disconnect request finds no
                                // handle and does nothing.
                                device.releaseConnection(clientHandle.get(serialNumber), releaseDelayMs);
                                clientHandle.remove(serialNumber);
                            }
                        } else {
                            Log.i(TAG, "serialNumber doesn't match any of the paired devices.");

                            didDisconnectMonitoringDevice(serialNumber, "serialNumber doesn't match any of the paired devices.");
                        }
                    }
                });
            }

            @Override
            public void startTimer(final int sequenceNumber) {
                Log.i(TAG, "### startTimer " + sequenceNumber);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moBridge.didElapseTimer(sequenceNumber);
                    }
                    }, TIMER_DELAY);
            }
        };

        // Passing moInfoAccessPoint selects the private overload below, not the public one that
        // takes a Context.
        moBridge = createMOBridge(moMonitoringDelegate, moInteractorDelegate, moInfoAccessPoint);

    }

    /**
     * Builds an engine whose info access is an InfoDbGlue for the given Context, wrapped in
     * InfoDbGlueForMonitoring, plus a new TimerFactory.
     */
    public static MOBridge createMOBridge(MOMonitoringDelegate delegate, MOInteractorDelegate interactor, Context context) {
        return MOBridge.create(delegate, interactor, new InfoDbGlueForMonitoring(new InfoDbGlue(context)), new TimerFactory());
    }

    /**
     * Same construction but with a caller-supplied info access point.
     */
    private static MOBridge createMOBridge(MOMonitoringDelegate delegate, MOInteractorDelegate interactor, MOInfoAccessPoint moInfoAccessPoint) {
        return MOBridge.create(delegate, interactor, moInfoAccessPoint, new TimerFactory());
    }

    /**
     * Maps the engine's file name to the device layer's; any value besides SHAREDCLIENTDATA and
     * FITTINGBLOB becomes FileName.Unknown.
     */
    private static FileName map(MOFileName moFileName) {
        FileName fileName;
        switch (moFileName){
            case SHAREDCLIENTDATA:
                fileName = FileName.SharedClientData;
                break;
            case FITTINGBLOB:
                fileName = FileName.FittingBlob;
                break;
            default:
                fileName = FileName.Unknown;
                break;
        }
        return fileName;
    }

    /**
     * This and the public methods below return nothing, so their results can reach the app only
     * through the monitoringDelegate callbacks.
     */
    public void sendString(String s) {
        moBridge.sendString(s);
    }

    public void readWearingtimeJson() {
        moBridge.readWearingtimeJson();
    }

    public void readHistateJson() {
        moBridge.readHistateJson();
    }

    public void readSelfTestInfoJson() {
        moBridge.readSelfTestInfoJson();
    }

    public void readErrorReportingJson() {
        moBridge.readErrorReportingJson();
    }

    public void readBatteryStateJson() {
        moBridge.readBatteryStateJson();
    }

    public void readWearingtime() {
        moBridge.readWearingtime();
    }

    public void readBatterystate() {
        moBridge.readBatterystate();
    }

    public void readAutoonstate() {
        moBridge.readAutoonstate();
    }

    /**
     * Takes a single value with no serial number, unlike writeDoubleTapControl, which takes one
     * value per serial.
     */
    public void writeAutoonstate(boolean autoonstate) {
        moBridge.writeAutoonstate(autoonstate);
    }

    public void readHfpSupportWideBandSpeech() {
        moBridge.readHfpSupportWideBandSpeech();
    }

    public void writeHfpSupportWideBandSpeech(boolean hfpWideBandSpeechSupport) {
        moBridge.writeHfpSupportWideBandSpeech(hfpWideBandSpeechSupport);
    }

    public void readDoubleTapControl() {
        moBridge.readDoubleTapControl();
    }

    /**
     * Converts the serial-keyed map into the list form the engine takes; list order follows the
     * map's key iteration order, and an empty map still sends an empty list.
     */
    public void writeDoubleTapControl(Map<String, MODoubleTapControl> serialToDoubleTapControl) {
        ArrayList<MODeviceDoubleTapControl> moDoubleTapControlArrayList = new ArrayList<>();
        for (String key : serialToDoubleTapControl.keySet()) {
            MODoubleTapControl moDoubleTapControl = serialToDoubleTapControl.get(key);
            moDoubleTapControlArrayList.add(new MODeviceDoubleTapControl(key, moDoubleTapControl));
        }
        moBridge.writeDoubleTapControl(moDoubleTapControlArrayList);
    }

    public void readRendezvousId() {
        moBridge.readRendezvousId();
    }

    public void readLastReadChargingPeriodSeqNo() {
        moBridge.readLastReadChargingPeriodSeqNo();
    }

    public void readLastReadIntervalLoggingSeqNo() {
        moBridge.readLastReadIntervalLoggingSeqNo();
    }

    public void writeLastReadChargingPeriodSeqNo(ArrayList<MODeviceLastReadChargingPeriodSeqNo> moSerialToLastReadChargingPeriodSeqNo) {
        moBridge.writeLastReadChargingPeriodSeqNo(moSerialToLastReadChargingPeriodSeqNo);
    }

    public void writeLastReadIntervalLoggingSeqNo(ArrayList<MODeviceLastReadIntervalLoggingSeqNo> moSerialToLastReadIntervalLoggingSeqNo) {
        moBridge.writeLastReadIntervalLoggingSeqNo(moSerialToLastReadIntervalLoggingSeqNo);
    }

    /**
     * Public name differs from the engine method it calls, writeLastReadSeqNo.
     */
    public void writeLastSeqNo(ArrayList<MODeviceLastReadSeqNo> moSerialToLastReadSeqNo) {
        moBridge.writeLastReadSeqNo(moSerialToLastReadSeqNo);
    }

    public void readActivityLog(ArrayList<MODeviceActivityLogReadParameter> serialToActivityLogReadParameter) {
        moBridge.readActivityLog(serialToActivityLogReadParameter);
    }

    /**
     * Overload taking a length instead of per-device parameters; it calls the engine's
     * readFirstActivityLog.
     */
    public void readActivityLog(int activityLogLength) {
        moBridge.readFirstActivityLog(activityLogLength);
    }

    public void readChargingPeriodActivityLog(ArrayList<MODeviceActivityLogReadParameter> serialToChargingPeriodActivityLogReadParameter) {
        moBridge.readChargingPeriodActivityLog(serialToChargingPeriodActivityLogReadParameter);
    }

    public void readIntervalLoggingActivityLog(ArrayList<MODeviceActivityLogReadParameter> serialToIntervalLoggingActivityLogReadParameter) {
        moBridge.readIntervalLoggingActivityLog(serialToIntervalLoggingActivityLogReadParameter);
    }

    /**
     * Replaces the monitored pair: clears the engine's devices, releases any open connection of
     * the old pair, then registers the new pair. It runs on the caller's thread, not the handler,
     * and either argument may be null to leave that side empty.
     */
    public void storeDevicesForMonitoring(Device pairedLeftMon, Device pairedRightMon) {
        // Cleared first, so after this method the engine holds only the devices added at its end.
        moBridge.removeAllDevices();

        String newStoredDevices = " new ";
        if (pairedLeftMon != null) {
            newStoredDevices = newStoredDevices + " Left:" + pairedLeftMon.getDescriptor().getSerialNumber();
        }
        if (pairedRightMon != null) {
            newStoredDevices = newStoredDevices + " Right:" + pairedRightMon.getDescriptor().getSerialNumber();
        }
        Log.i(TAG, "storeDevicesForMonitoring()" + newStoredDevices);

        String oldStoredDevices = " old ";
        // Old handles are released before pairedLeft and pairedRight are overwritten, because
        // afterwards these fields and getDevice no longer reach the old Device.
        if (pairedLeft != null) {
            String serialNumber = pairedLeft.getDescriptor().getSerialNumber();
            oldStoredDevices = oldStoredDevices + " Left:" + serialNumber;
            if (clientHandle.get(serialNumber) != null) {
                pairedLeft.releaseConnection(clientHandle.get(serialNumber), releaseDelayMs);
                clientHandle.remove(serialNumber);
            }
        }
        if (pairedRight != null) {
            String serialNumber = pairedRight.getDescriptor().getSerialNumber();
            oldStoredDevices = oldStoredDevices + " Right:" + serialNumber;
            if (clientHandle.get(serialNumber) != null) {
                pairedRight.releaseConnection(clientHandle.get(serialNumber), releaseDelayMs);
                clientHandle.remove(serialNumber);
            }
        }
        Log.i(TAG, "currently stored" + oldStoredDevices);

        // Passing the same devices again still releases their connections and adds them to the
        // engine anew.
        pairedLeft = pairedLeftMon;
        pairedRight = pairedRightMon;

        if (pairedLeft != null) {
            Log.i(TAG, "addDeviceToMonitoring left " + pairedLeft.getDescriptor().getSerialNumber());
            addDeviceToMonitoring(pairedLeft.getDescriptor());
        }
        if (pairedRight != null) {
            Log.i(TAG, "addDeviceToMonitoring right " + pairedRight.getDescriptor().getSerialNumber());
            addDeviceToMonitoring(pairedRight.getDescriptor());
        }
    }

    /**
     * Expects the product id as family and version separated by ';', for example "X;Y" gives
     * family "X" and version "Y"; parts after the second are ignored, and a value with no ';'
     * makes productIds[1] throw ArrayIndexOutOfBoundsException.
     */
    private void addDeviceToMonitoring(DeviceDescriptor deviceDescriptor) {
        String productIds[] = deviceDescriptor.getProductId().split(";");
        String productIdFamily = productIds[0];
        String productIdVersion = productIds[1];

        // The fitting side is passed as its enum ordinal, so reordering that enum changes the
        // number the engine receives.
        MODevice moDevice = new MODevice(
                deviceDescriptor.getMainBrand(),
                productIdFamily,
                productIdVersion,
                deviceDescriptor.getSerialNumber(),
                deviceDescriptor.getDeviceLabel(),
                deviceDescriptor.getPrivateLabel().getValue(),
                deviceDescriptor.getContraSerialNumber(),
                deviceDescriptor.getBinauralGroupId(),
                deviceDescriptor.getSamMajorVersion(),
                deviceDescriptor.getSamMinorVersion(),
                deviceDescriptor.getFittingSide().ordinal());
        moBridge.addDevice(moDevice);
    }

    /**
     * Checks left before right and returns null when neither matches or neither is set; a null
     * serialNumber throws NullPointerException once either device is paired, because equals is
     * called on it.
     */
    private Device getDevice(String serialNumber) {
        Device device = null;
        if (pairedLeft != null && serialNumber.equals(pairedLeft.getDescriptor().getSerialNumber())) {
            device = pairedLeft;
        } else if (pairedRight != null && serialNumber.equals(pairedRight.getDescriptor().getSerialNumber())){
            device = pairedRight;
        }
        return device;
    }

    /**
     * Called by the observer once the device reports it is connected; no reason is attached.
     */
    private void didConnectMonitoringDevice(String serialNumber) {
        moBridge.didChangeMonitoringDevice(serialNumber, MODeviceState.CONNECTED, null);
    }

    /**
     * Used both for real disconnects and for requests naming an unknown serial; the reason is null
     * for an ordinary disconnect.
     */
    private void didDisconnectMonitoringDevice(String serialNumber, String reason) {
        Log.i(TAG, "didDisconnectMonitoringDevice() " + serialNumber + " " + reason);
        moBridge.didChangeMonitoringDevice(serialNumber, MODeviceState.DISCONNECTED, reason);
    }

    /**
     * Each callback posts its work to the handler so that logging, clientHandle changes and engine
     * notifications run on the same queue as the device requests.
     */
    private class ManagerConnectionObserverForMonitoring implements ConnectionManager.ConnectionObserver {

        @Override
        public void onConnecting(final Device device) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onConnecting() " + device.getDescriptor().getSerialNumber());
                }
            });
        }

        @Override
        public void onConnected(final Device device) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onConnected() " + device.getDescriptor().getSerialNumber());
                    didConnectMonitoringDevice(device.getDescriptor().getSerialNumber());
                }
            });
        }

        @Override
        public void onDisconnecting(final Device device) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onDisconnecting() " + device.getDescriptor().getSerialNumber());
                }
            });
        }

        @Override
        public void onDisconnected(final Device device, final DisconnectReason disconnectReason) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String serialNumber = device.getDescriptor().getSerialNumber();
                    Log.i(TAG, "onDisconnected() " + serialNumber);
                    // For any reason other than LocalTerminated a stored handle is released at
                    // once with no delay and removed; a LocalTerminated disconnect leaves any
                    // stored entry in place. Either way the engine is told the device is
                    // disconnected with no reason.
                    if (disconnectReason != DisconnectReason.LocalTerminated && clientHandle.get(serialNumber) != null) {
                        device.releaseConnection(clientHandle.get(serialNumber), 0L);
                        clientHandle.remove(serialNumber);
                    }
                    didDisconnectMonitoringDevice(serialNumber, null);
                }
            });
        }

        @Override
        public void onConnectionFailed(final Device device, final ConnectionFailureReason connectionFailureReason) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String serialNumber = device.getDescriptor().getSerialNumber();
                    Log.i(TAG, "onConnectionFailed() " + serialNumber + " " + connectionFailureReason.toString());
                    // A failed connection's handle is released at once and removed, so a later
                    // connect starts with no entry, and the failure reason's text becomes the
                    // disconnect reason.
                    if (clientHandle.get(serialNumber) != null) {
                        device.releaseConnection(clientHandle.get(serialNumber), 0L);
                        clientHandle.remove(serialNumber);
                    }
                    didDisconnectMonitoringDevice(serialNumber, connectionFailureReason.toString());
                }
            });
        }

        /**
         * Option changes are ignored; nothing is posted or reported.
         */
        @Override
        public void onOpenOptionsChanged(Device device, OpenOptions openOptions) { }

    }

}
