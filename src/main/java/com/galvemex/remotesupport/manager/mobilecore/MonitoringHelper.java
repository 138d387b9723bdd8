/*
 * Wraps a MonitoringBridge so callers can issue monitoring reads and writes and get results back
 * as the app's own DTO types. Outgoing calls convert per-device maps of DTOs or integers into the
 * bridge's MO list or map types and hand them to the bridge. Results arrive later through the
 * inner ManagerMonitoringDelegate, which the bridge receives at construction. Each callback either
 * converts the per-device MO map back into DTOs or folds write results into one error flag, then
 * passes the result to every registered MonitoringListener in registration order. Rendezvous id
 * reads can instead carry their own listener: such requests wait in a FIFO queue, and each result
 * serves the oldest one before falling back to the broadcast.
 */
package com.galvemex.remotesupport.manager.mobilecore;

import android.os.Handler;
import android.util.Log;

import com.galvemex.mobilecore.Device;
import com.galvemex.monitoring.MOActivityLog;
import com.galvemex.monitoring.MOActivityLogReadParameter;
import com.galvemex.monitoring.MOAutoonstate;
import com.galvemex.monitoring.MOBatterystate;
import com.galvemex.monitoring.MODeviceActivityLogReadParameter;
import com.galvemex.monitoring.MODeviceLastReadChargingPeriodSeqNo;
import com.galvemex.monitoring.MODeviceLastReadIntervalLoggingSeqNo;
import com.galvemex.monitoring.MODeviceLastReadSeqNo;
import com.galvemex.monitoring.MODoubleTapControl;
import com.galvemex.monitoring.MODoubleTapControlAction;
import com.galvemex.monitoring.MOHfpSupportWideBandSpeech;
import com.galvemex.monitoring.MOJsonString;
import com.galvemex.monitoring.MOLastReadChargingPeriodSeqNo;
import com.galvemex.monitoring.MOLastReadIntervalLoggingSeqNo;
import com.galvemex.monitoring.MORendezvousId;
import com.galvemex.monitoring.MOWearingtime;
import com.galvemex.monitoring.MonitoringBridge;
import com.galvemex.remotesupport.common.dto.ActivityLog;
import com.galvemex.remotesupport.common.dto.AutoOnState;
import com.galvemex.remotesupport.common.dto.DoubleTapControl;
import com.galvemex.remotesupport.common.dto.DoubleTapControlAction;
import com.galvemex.remotesupport.common.dto.HfpSupportWideBandSpeech;
import com.galvemex.remotesupport.common.dto.LastReadSequenceNumbers;
import com.galvemex.remotesupport.common.dto.MonitoringWearingTime;
import com.galvemex.remotesupport.common.dto.RendezvousIdRead;
import com.galvemex.remotesupport.manager.mobilecore.infodata.InfoDbGlue;
import com.galvemex.remotesupport.manager.mobilecore.infodata.InfoDbGlueForMonitoring;
import com.galvemex.remotesupport.manager.monitoring.MonitoringListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * This class provides access to monitoring related functions of core library.
 */
public class MonitoringHelper {
	// Constants ------------------------------------------------------------------------------------
    private static final String TAG = MonitoringHelper.class.getSimpleName();

    // private Members ------------------------------------------------------------------------------
    private MonitoringBridge.MonitoringDelegate monitoringDelegate = new ManagerMonitoringDelegate();
    /**
     * Created once in the constructor and never replaced; all public methods except addListener
     * forward to it.
     */
    private MonitoringBridge monitoringBridge;
    /**
     * A plain ArrayList with no removal path, so a listener added twice is notified twice per
     * result. Listeners are notified in the order they were added.
     */
    private List<MonitoringListener> monitoringListeners = new ArrayList<>();
    /**
     * Pending per-call rendezvous listeners, oldest first. readRendezvousId(Device,
     * RendezvousIdListener) appends to it, and didReadRendezvousId removes at most one entry per
     * result. A ConcurrentLinkedDeque lets the add and the poll run on different threads without
     * extra locking.
     */
    Queue<RendezvousIdListenerEntry> rendezvousIdListenerQueue = new ConcurrentLinkedDeque<>();

    // Public Methods -------------------------------------------------------------------------------
    public MonitoringHelper(Handler workerHandler, InfoDbGlue infoDbGlue) {
        // Field initializers run before this body, so monitoringDelegate is already set when the
        // bridge receives it. The InfoDbGlue is handed over wrapped in an InfoDbGlueForMonitoring
        // rather than directly.
        monitoringBridge = new MonitoringBridge(monitoringDelegate, workerHandler,
                new InfoDbGlueForMonitoring(infoDbGlue));
    }

    public void storeDevicesForMonitoring(Device device1, Device device2) {
        Log.d(TAG, "storeDevicesForMonitoring:");
        // Both devices go to the bridge in the order given; the helper keeps no reference to
        // either of them.
        monitoringBridge.storeDevicesForMonitoring(device1, device2);
    }

    public void addListener(MonitoringListener monitoringListener) {
        monitoringListeners.add(monitoringListener);
    }

    public void readWearingTimeJson() {
        // The result comes back through didReadWearingtimeJson, which drops every device whose
        // reading has its error flag set.
        monitoringBridge.readWearingtimeJson();
    }

    public void readHiStateJson() {
        monitoringBridge.readHistateJson();
    }

    public void readLastReadChargingPeriodSeqNo() {
        monitoringBridge.readLastReadChargingPeriodSeqNo();
    }

    public void readLastReadIntervalLoggingSeqNo() {
        monitoringBridge.readLastReadIntervalLoggingSeqNo();
    }

    public void writeLastSeqNo(Map<String, LastReadSequenceNumbers> lastReadSeqNoMap) {
        // Builds one element per map entry, carrying both the new charging-period number and the
        // new interval-logging number, so a device's two sequences reach the bridge together. An
        // empty map sends an empty list. Completion is reported through didWriteLastReadSeqNo as a
        // single error flag.
        ArrayList<MODeviceLastReadSeqNo> moDeviceLastReadSeqNoArrayList = new ArrayList<>();
        for (Map.Entry<String, LastReadSequenceNumbers> lastReadSeqNoMapEntry : lastReadSeqNoMap.entrySet()) {
            MODeviceLastReadSeqNo moDeviceLastReadSeqNo = new MODeviceLastReadSeqNo(
                    lastReadSeqNoMapEntry.getKey(),
                    lastReadSeqNoMapEntry.getValue().getNewLastReadChargingPeriodSeqNo(),
                    lastReadSeqNoMapEntry.getValue().getNewLastReadIntervalLoggingSeqNo());
            moDeviceLastReadSeqNoArrayList.add(moDeviceLastReadSeqNo);
        }
        monitoringBridge.writeLastSeqNo(moDeviceLastReadSeqNoArrayList);
    }

    public void writeLastReadChargingPeriodSeqNo(Map<String, Integer> lastReadChargingPeriodSeqNoMap) {
        // Each entry is wrapped twice: its integer becomes an MOLastReadChargingPeriodSeqNo, which
        // is then tied to the entry's key. For a map {A=12, B=7} the bridge gets two elements, A
        // with 12 and B with 7, in the map's iteration order.
        ArrayList<MODeviceLastReadChargingPeriodSeqNo> moDeviceLastReadChargingPeriodSeqNoArrayList = new ArrayList<>();
        for (Map.Entry<String, Integer> lastReadChargingPeriodSeqNoMapEntry : lastReadChargingPeriodSeqNoMap.entrySet()) {
            MOLastReadChargingPeriodSeqNo moLastReadChargingPeriodSeqNo = new MOLastReadChargingPeriodSeqNo(
                    lastReadChargingPeriodSeqNoMapEntry.getValue(), false);
            MODeviceLastReadChargingPeriodSeqNo moDeviceLastReadChargingPeriodSeqNo = new MODeviceLastReadChargingPeriodSeqNo(
                    lastReadChargingPeriodSeqNoMapEntry.getKey(), moLastReadChargingPeriodSeqNo);
            moDeviceLastReadChargingPeriodSeqNoArrayList.add(moDeviceLastReadChargingPeriodSeqNo);
        }
        monitoringBridge.writeLastReadChargingPeriodSeqNo(moDeviceLastReadChargingPeriodSeqNoArrayList);
    }

    public void writeLastReadIntervalLoggingSeqNo(Map<String, Integer> lastReadIntervalLoggingSeqNoMap) {
        // Mirror of writeLastReadChargingPeriodSeqNo for the interval-logging number. The two
        // numbers are written by separate bridge calls here, unlike writeLastSeqNo, which sends
        // both numbers per device in one element.
        ArrayList<MODeviceLastReadIntervalLoggingSeqNo> moDeviceLastReadIntervalLoggingSeqNoArrayList = new ArrayList<>();
        for (Map.Entry<String, Integer> lastReadIntervalLoggingSeqNoMapEntry : lastReadIntervalLoggingSeqNoMap.entrySet()) {
            MOLastReadIntervalLoggingSeqNo moLastReadIntervalLoggingSeqNo = new MOLastReadIntervalLoggingSeqNo(
                    lastReadIntervalLoggingSeqNoMapEntry.getValue(), false);
            MODeviceLastReadIntervalLoggingSeqNo moDeviceLastReadIntervalLoggingSeqNo = new MODeviceLastReadIntervalLoggingSeqNo(
                    lastReadIntervalLoggingSeqNoMapEntry.getKey(), moLastReadIntervalLoggingSeqNo);
            moDeviceLastReadIntervalLoggingSeqNoArrayList.add(moDeviceLastReadIntervalLoggingSeqNo);
        }
        monitoringBridge.writeLastReadIntervalLoggingSeqNo(moDeviceLastReadIntervalLoggingSeqNoArrayList);
    }

    public void readActivityLog(Map<String, Integer> lastRead, Map<String, Integer> lastReadIntervals, int maxNumberOfElements) {
        // Devices are taken from the keys of lastRead only. lastReadIntervals is looked up by each
        // of those keys, and every device gets the same maxNumberOfElements.
        ArrayList<MODeviceActivityLogReadParameter> moDeviceActivityLogReadParametrList = toActivityLogReadParams(lastRead, lastReadIntervals, maxNumberOfElements);
        monitoringBridge.readActivityLog(moDeviceActivityLogReadParametrList);

    }

    public void readActivityLog(int maxNumberOfElements) {
        // Overload without per-device positions: only the element limit goes to the bridge. Both
        // overloads deliver their result through didReadActivityLog.
        monitoringBridge.readActivityLog(maxNumberOfElements);
    }

    public void readWearingTime() {
        monitoringBridge.readWearingtime();
    }

    public void readBatterystate() {
        monitoringBridge.readBatterystate();
    }

    public void readRendezvousId() {
        // With nothing queued, the result is broadcast to all MonitoringListeners. If an earlier
        // queued request is still pending, this read's result goes to that request instead,
        // because results are matched to queue entries by order alone.
        monitoringBridge.readRendezvousId();
    }

    public void readRendezvousId(Device device, RendezvousIdListener rendezvousIdListener) {
        Log.d(TAG, "readRendezvousId:");
        // The device is stored only so it can be handed back to the listener with the result; the
        // bridge call itself takes no device.
        RendezvousIdListenerEntry rendezvousIdListenerEntry = new RendezvousIdListenerEntry(device, rendezvousIdListener);
        // The entry is queued before the read is issued, so it is already present even if the
        // result arrives quickly on another thread. Otherwise that result would be broadcast to
        // the MonitoringListeners, and this listener would consume some later result.
        rendezvousIdListenerQueue.add(rendezvousIdListenerEntry);
        monitoringBridge.readRendezvousId();
    }

    public void readAutoOnState() {
        // The result arrives in didReadAutoonState, which keeps each device's error flag rather
        // than filtering errored devices out.
        monitoringBridge.readAutoonstate();
    }

    public void writeAutoOnState(boolean autoOnState) {
        // Completion comes through didWriteAutoonState as one flag that is true if any device
        // reported an error.
        monitoringBridge.writeAutoonstate(autoOnState);
    }

    public void readHfpSupportWideBandSpeech() {
        monitoringBridge.readHfpSupportWideBandSpeech();
    }

    public void writeHfpSupportWideBandSpeech(boolean hfpSupportWideBandSpeech) {
        // Completion comes through didWriteHfpSupportWideBandSpeech as a single any-error flag;
        // the per-device results are not passed on.
        monitoringBridge.writeHfpSupportWideBandSpeech(hfpSupportWideBandSpeech);
    }

    public void readDoubleTapControl() {
        monitoringBridge.readDoubleTapControl();
    }

    public void writeDoubleTapControl(Map<String, DoubleTapControl> doubleTapControlMap) {
        // Each DTO becomes an MODoubleTapControl under the same key. It keeps the
        // accept-stream-and-end-call flag and the DTO's own error flag, and its action is mapped
        // by name through moActionFromAction. The bridge takes a map here rather than the list
        // used by the sequence-number writes.
        Map<String, MODoubleTapControl> moDoubleTapControlMap = new HashMap<>();
        for (Map.Entry<String, DoubleTapControl> entry : doubleTapControlMap.entrySet()) {
            DoubleTapControl doubleTapControl = entry.getValue();
            MODoubleTapControlAction moDoubleTapControlAction = moActionFromAction(doubleTapControl.getAction());
            MODoubleTapControl moDoubleTapControl = new MODoubleTapControl(doubleTapControl.getAcceptStreamAndEndCallEnabled(),
                    moDoubleTapControlAction, doubleTapControl.getHasError());
            moDoubleTapControlMap.put(entry.getKey(), moDoubleTapControl);
        }
        monitoringBridge.writeDoubleTapControl(moDoubleTapControlMap);
    }

    // Private Methods ------------------------------------------------------------------------------
	private MODoubleTapControlAction moActionFromAction(DoubleTapControlAction doubleTapControlAction) {
		// Each of the three constants maps to its namesake, and any other value yields null.
		// actionFromMoAction in the delegate does the reverse mapping, so a constant added to one
		// enum needs a case in both switches.
		switch (doubleTapControlAction) {
			case NONE:
				return MODoubleTapControlAction.NONE;
			case STREAMPAUSERESUME:
				return MODoubleTapControlAction.STREAMPAUSERESUME;
			case VOICEASSISTANT:
				return MODoubleTapControlAction.VOICEASSISTANT;
			default:
				return null;
		}
	}

    private ArrayList<MODeviceActivityLogReadParameter> toActivityLogReadParams(Map<String, Integer> lastRead, Map<String, Integer> lastReadIntervals, int maxNumberOfElements) {
		// Example: lastRead {L=5, R=9}, lastReadIntervals {L=3, R=4} and a limit of 50 give L with
		// (5, 3, 50) and R with (9, 4, 50). A key that is only in lastReadIntervals is never read.
		ArrayList<MODeviceActivityLogReadParameter> moDeviceActivityLogReadParametrList = new ArrayList<>();

		for (Map.Entry<String, Integer> lastReadEntry : lastRead.entrySet()) {
			MOActivityLogReadParameter moActivityLogReadParameter = new MOActivityLogReadParameter(lastReadEntry.getValue(), lastReadIntervals.get(lastReadEntry.getKey()), maxNumberOfElements);
			MODeviceActivityLogReadParameter moDeviceActivityLogReadParameter = new MODeviceActivityLogReadParameter(lastReadEntry.getKey(), moActivityLogReadParameter);
			moDeviceActivityLogReadParametrList.add(moDeviceActivityLogReadParameter);
		}
		return moDeviceActivityLogReadParametrList;
	}

	private MonitoringWearingTime map(MOWearingtime wearingTime) {
        // Keeps only the seconds since the last reset and the last reset date. The error flag is
        // not copied, because the only caller filters out errored readings before mapping.
        return new MonitoringWearingTime(wearingTime.getSecondsSinceLastReset(), wearingTime.getLastResetDate());
    }

	// Inner Classes --------------------------------------------------------------------------------
    private class ManagerMonitoringDelegate implements MonitoringBridge.MonitoringDelegate {
        @Override
        public void didReadWearingtimeJson(Map<String, MOJsonString> moDeviceWearingTimeMap) {
            // Devices whose reading has its error flag set are left out entirely, so listeners see
            // only good JSON strings and cannot tell a failed device from one that was never read.
            // If every device failed, the map is empty but listeners are still called.
            Map<String, String> deviceWearingTimeMap = new HashMap<>();
            for (Map.Entry<String, MOJsonString> moDeviceWearingTimeMapEntry : moDeviceWearingTimeMap.entrySet()) {
                if (!moDeviceWearingTimeMapEntry.getValue().getHasError()) {
                    deviceWearingTimeMap.put(moDeviceWearingTimeMapEntry.getKey(), moDeviceWearingTimeMapEntry.getValue().getJson());
                }
            }
            for (MonitoringListener monitoringListener : monitoringListeners) {
                monitoringListener.readWearingTimeJsonCompleted(deviceWearingTimeMap);
            }
        }

        @Override
        public void didReadHistateJson(Map<String, MOJsonString> moDeviceHiStateJsonMap) {
            // Same filtering as didReadWearingtimeJson: errored devices are omitted rather than
            // passed on with a flag.
            Map<String, String> deviceHiStateJsonMap = new HashMap<>();
            for (Map.Entry<String, MOJsonString> moDeviceHiStateJsonMapEntry : moDeviceHiStateJsonMap.entrySet()) {
                if (!moDeviceHiStateJsonMapEntry.getValue().getHasError()) {
                    deviceHiStateJsonMap.put(moDeviceHiStateJsonMapEntry.getKey(), moDeviceHiStateJsonMapEntry.getValue().getJson());
                }
            }
            for (MonitoringListener monitoringListener : monitoringListeners) {
                monitoringListener.readHiStateJsonCompleted(deviceHiStateJsonMap);
            }
        }

        @Override
        public void didReadWearingtime(Map<String, MOWearingtime> moDeviceWearingTimeMap) {
            // Errored readings are filtered out before mapping, which is what lets map() ignore
            // the error flag.
            Map<String, MonitoringWearingTime> deviceWearingTimeMap = new HashMap<>();
            for (Map.Entry<String, MOWearingtime> moDeviceWearingTimeMapEntry : moDeviceWearingTimeMap.entrySet()) {
                if (!moDeviceWearingTimeMapEntry.getValue().getHasError()) {
                    deviceWearingTimeMap.put(moDeviceWearingTimeMapEntry.getKey(), map(moDeviceWearingTimeMapEntry.getValue()));
                }
            }
            for (MonitoringListener monitoringListener : monitoringListeners) {
                monitoringListener.readWearingtimeCompleted(deviceWearingTimeMap);
            }
        }

        @Override
        public void onStringReceived(String dataInString) {
        }

        @Override
        public void didReadSelfTestInfoJson(Map<String, MOJsonString> readings) {
        }

        @Override
        public void didReadErrorReportingJson(Map<String, MOJsonString> readings) {
        }

        @Override
        public void didReadBatteryState(Map<String, MOBatterystate> readings) {
            // Each good reading is reduced to its percentage and errored devices are dropped, so a
            // missing key means a failed or absent reading.
            Map<String, Integer> deviceBatteryStateMap = new HashMap<>();
            for (Map.Entry<String, MOBatterystate> moDeviceBatteryStateMapEntry : readings.entrySet()) {
                if (!moDeviceBatteryStateMapEntry.getValue().getHasError()) {
                    deviceBatteryStateMap.put(moDeviceBatteryStateMapEntry.getKey(), moDeviceBatteryStateMapEntry.getValue().getPercentage());
                }
            }
            for (MonitoringListener monitoringListener : monitoringListeners) {
                monitoringListener.readBatteryStateCompleted(deviceBatteryStateMap);
            }
        }

        @Override
        public void didReadBatteryStateJson(Map<String, MOJsonString> moDeviceBatteryStateJsonMap) {
            Log.w(TAG, "didReadBatteryStateJson not implemented yet");
        }

		@Override
		public void didReadRendezvousId(Map<String, MORendezvousId> moDeviceRendezvousIdReadMap) {
            Map<String, RendezvousIdRead> deviceRendezvousIdReadMap = new HashMap<>();
            for (Map.Entry<String, MORendezvousId> moDeviceRendezvousIdReadMapEntry : moDeviceRendezvousIdReadMap.entrySet()) {
                // Unlike the wearing-time and battery reads, every device is kept here, and its
                // error flag travels inside the RendezvousIdRead.
                RendezvousIdRead rendezvousIdRead = new RendezvousIdRead(moDeviceRendezvousIdReadMapEntry.getValue()
                        .getRendezvousId(), moDeviceRendezvousIdReadMapEntry.getValue().getHasError());
                deviceRendezvousIdReadMap.put(moDeviceRendezvousIdReadMapEntry.getKey(), rendezvousIdRead);
            }
            // A queued request gets the result on its own listener
            RendezvousIdListenerEntry rendezvousIdListenerEntry = rendezvousIdListenerQueue.poll();
            // A queued entry takes the whole result and the method returns, so MonitoringListeners
            // get nothing for this read. Only one entry is polled per result, so two queued
            // requests need two result callbacks.
            if (rendezvousIdListenerEntry != null) {
                RendezvousIdListener rendezvousIdListener = rendezvousIdListenerEntry.getRendezvousIdListener();
                // The stored device is returned alongside the full per-device map, not a single
                // entry filtered down to that device.
                rendezvousIdListener.readRendezvousIdCompleted(rendezvousIdListenerEntry.getDevice(), deviceRendezvousIdReadMap);
                return;
            }

            // No queued request, so call all present MonitoringListeners
            for (MonitoringListener readRendezvousIdListener : monitoringListeners) {
                readRendezvousIdListener.readRendezvousIdCompleted(deviceRendezvousIdReadMap);
            }
        }

        @Override
        public void didReadLastReadChargingPeriodSeqNo(Map<String, MOLastReadChargingPeriodSeqNo> moDeviceLastReadChargingPeriodSeqNoMap) {
            Log.w(TAG, "didReadLastReadChargingPeriodSeqNo not implemented yet");
        }

        @Override
        public void didReadLastReadIntervalLoggingSeqNo(Map<String, MOLastReadIntervalLoggingSeqNo> moDeviceLastReadIntervalLoggingSeqNoMap) {
            Log.w(TAG, "didReadLastReadIntervalLoggingSeqNo not implemented yet");
        }

        @Override
        public void didWriteLastReadChargingPeriodSeqNo(Map<String, MOLastReadChargingPeriodSeqNo> moDeviceWriteLastReadChargingPeriodSeqNoMap) {
            Log.w(TAG, "didWriteLastReadChargingPeriodSeqNo not implemented yet");
        }

        @Override
        public void didWriteLastReadIntervalLoggingSeqNo(Map<String, MOLastReadIntervalLoggingSeqNo> moDeviceWriteLastReadIntervalLoggingSeqNoMap) {
            Log.w(TAG, "didWriteLastReadIntervalLoggingSeqNo not implemented yet");
        }

		@Override
		public void didWriteLastReadSeqNo(Map<String, Boolean> moDeviceWriteLastReadSeqNoMap) {
			// Starts false, so an empty result map reports no error. The loop stops at the first
			// true, so the flag ends true if any device failed and false only if all succeeded.
			// For {L=false, R=true} it is true whatever order the map yields.
			boolean hasAnyErrors = false;
			for (Map.Entry<String, Boolean> moDeviceWriteLastReadSeqNoMapEntry : moDeviceWriteLastReadSeqNoMap.entrySet()) {
				hasAnyErrors = moDeviceWriteLastReadSeqNoMapEntry.getValue();
				if(hasAnyErrors) {
					break;
				}
			}

            for (MonitoringListener monitoringListener : monitoringListeners) {
				monitoringListener.didWriteLastSeqNo(hasAnyErrors);
            }
		}

        @Override
        public void didReadChargingPeriodActivityLog(Map<String, MOActivityLog> moDeviceActivityLogMap) {
            Log.w(TAG, "didReadChargingPeriodActivityLog not implemented yet");
        }

        @Override
        public void didReadIntervalLoggingActivityLog(Map<String, MOActivityLog> moDeviceActivityLogMap) {
            Log.w(TAG, "didReadIntervalLoggingActivityLog not implemented yet");
        }

        @Override
        public void didReadActivityLog(Map<String, MOActivityLog> moDeviceActivityLogMap) {
			// Every device is passed on, errored ones included, with its JSON, both new sequence
			// numbers, the completion flag and the error flag. These are the same pair of new
			// numbers that writeLastSeqNo reads from LastReadSequenceNumbers.
			Map<String, ActivityLog> activityLogMap = new HashMap<>();
			for (Map.Entry<String, MOActivityLog> moActivityLogEntry : moDeviceActivityLogMap.entrySet()) {
				MOActivityLog moActivityLog = moActivityLogEntry.getValue();
				ActivityLog activityLog = new ActivityLog(moActivityLog.getActivityLogJson(), moActivityLog.getNewLastReadChargingPeriodSeqNo(),
						moActivityLog.getNewLastReadIntervalLoggingSeqNo(), moActivityLog.getIsCompleted(), moActivityLog.getHasError());
				activityLogMap.put(moActivityLogEntry.getKey(), activityLog);
			}

			for (MonitoringListener monitoringListener : monitoringListeners) {
				monitoringListener.didReadActivityLog(activityLogMap);
			}

        }

        @Override
        public void didReadAutoonState(Map<String, MOAutoonstate> moDeviceAutoOnState) {
            // Keeps errored devices together with their flag, as the rendezvous read does, instead
            // of dropping them.
            Map<String, AutoOnState> autoOnStateMap = new HashMap<>();
            for (Map.Entry<String, MOAutoonstate> moDeviceAutoOnStateEntry : moDeviceAutoOnState.entrySet()) {
                AutoOnState autoOnState = new AutoOnState(moDeviceAutoOnStateEntry.getValue().getAutoOnState(),
                        moDeviceAutoOnStateEntry.getValue().getHasError());
                autoOnStateMap.put(moDeviceAutoOnStateEntry.getKey(), autoOnState);
            }
            for (MonitoringListener monitoringListener : monitoringListeners) {
                monitoringListener.readAutoOnStateCompleted(autoOnStateMap);
            }
        }

        @Override
        public void didWriteAutoonState(Map<String, MOAutoonstate> moDeviceAutoOnState) {
            // Same any-error fold as didWriteLastReadSeqNo: false for an empty map, and true as
            // soon as one device reports an error.
            boolean hasError = false;
            for (Map.Entry<String, MOAutoonstate> moDeviceAutoOnStateEntry : moDeviceAutoOnState.entrySet()) {
                hasError = moDeviceAutoOnStateEntry.getValue().getHasError();
                if (hasError) {
                    break;
                }
            }
            for (MonitoringListener monitoringListener : monitoringListeners) {
                monitoringListener.writeAutoOnStateCompleted(hasError);
            }
        }

		@Override
		public void didReadDoubleTapControl(Map<String, MODoubleTapControl> moDeviceDoubleTapControlMap) {
            Map<String, DoubleTapControl> doubleTapControlMap = new HashMap<>();
            for (Map.Entry<String, MODoubleTapControl> moDeviceDoubleTapControlMapEntry : moDeviceDoubleTapControlMap.entrySet()) {
                MODoubleTapControl moDoubleTapControl = moDeviceDoubleTapControlMapEntry.getValue();
                // The action is mapped back by name through actionFromMoAction; the two boolean
                // flags are copied as they come.
                DoubleTapControlAction doubleTapControlAction = actionFromMoAction(moDoubleTapControl.getAction());
                DoubleTapControl doubleTapControl = new DoubleTapControl(moDoubleTapControl.getAcceptStreamAndEndCallEnabled(),
                        doubleTapControlAction, moDoubleTapControl.getHasError());
                doubleTapControlMap.put(moDeviceDoubleTapControlMapEntry.getKey(), doubleTapControl);
            }
            for (MonitoringListener monitoringListener : monitoringListeners) {
                monitoringListener.readDoubleTapControlCompleted(doubleTapControlMap);
            }
		}

		/**
		 * Inverse of moActionFromAction, used only by didReadDoubleTapControl. Any value other
		 * than the three named constants yields null.
		 */
		private DoubleTapControlAction actionFromMoAction(MODoubleTapControlAction moDoubleTapControlAction) {
			switch (moDoubleTapControlAction) {
				case NONE:
					return DoubleTapControlAction.NONE;
				case STREAMPAUSERESUME:
					return DoubleTapControlAction.STREAMPAUSERESUME;
				case VOICEASSISTANT:
					return DoubleTapControlAction.VOICEASSISTANT;
				default:
					return null;
			}
		}

		@Override
		public void didWriteDoubleTapControl(Map<String, MODoubleTapControl> moDeviceDoubleTapControlMap) {
            // Another any-error fold: listeners get one flag covering all devices and cannot tell
            // which device failed.
            boolean hasError = false;
            for (Map.Entry<String, MODoubleTapControl> moDeviceDoubleTapControlMapEntry : moDeviceDoubleTapControlMap.entrySet()) {
                hasError = moDeviceDoubleTapControlMapEntry.getValue().getHasError();
                if (hasError) {
                    break;
                }
            }
            for (MonitoringListener monitoringListener : monitoringListeners) {
                monitoringListener.writeDoubleTapControlCompleted(hasError);
            }
		}

		@Override
		public void didReadHfpSupportWideBandSpeech(Map<String, MOHfpSupportWideBandSpeech> moDeviceHfpSupportWidebandSpeechMap) {
            // Each device's adaptive-bandwidth flag and error flag are kept together; errored
            // devices are not dropped.
            Map<String, HfpSupportWideBandSpeech> hfpSupportWideBandSpeechMap = new HashMap<>();
            for (Map.Entry<String, MOHfpSupportWideBandSpeech> moDeviceHfpSupportWidebandSpeechMapEntry : moDeviceHfpSupportWidebandSpeechMap.entrySet()) {
                HfpSupportWideBandSpeech hfpSupportWideBandSpeech =
                        new HfpSupportWideBandSpeech(moDeviceHfpSupportWidebandSpeechMapEntry.getValue().getAdaptiveBandwidthEnabled(),
                                moDeviceHfpSupportWidebandSpeechMapEntry.getValue().getHasError());
                hfpSupportWideBandSpeechMap.put(moDeviceHfpSupportWidebandSpeechMapEntry.getKey(), hfpSupportWideBandSpeech);
            }
            for (MonitoringListener monitoringListener : monitoringListeners) {
                monitoringListener.readHfpSupportWideBandSpeechCompleted(hfpSupportWideBandSpeechMap);
			}
        }

        @Override
        public void didWriteHfpSupportWideBandSpeech(Map<String, MOHfpSupportWideBandSpeech> moDeviceHfpSupportWidebandSpeechMap) {
            // Folds the per-device results into one flag, which is true once any device reports an
            // error and false for an empty map.
            boolean hasError = false;
            for (Map.Entry<String, MOHfpSupportWideBandSpeech> moDeviceHfpSupportWidebandSpeechMapEntry : moDeviceHfpSupportWidebandSpeechMap.entrySet()) {
                hasError = moDeviceHfpSupportWidebandSpeechMapEntry.getValue().getHasError();
                if (hasError) {
                    break;
                }
            }
            for (MonitoringListener monitoringListener : monitoringListeners) {
                monitoringListener.writeHfpSupportWideBandSpeechCompleted(hasError);
            }
        }
    }

    /**
     * Pairs a device with the listener that asked for a rendezvous id. It is held only in
     * rendezvousIdListenerQueue and read back once, when its result arrives.
     */
    private class RendezvousIdListenerEntry {
        private Device device;
        private RendezvousIdListener rendezvousIdListener;

        public RendezvousIdListenerEntry(Device device, RendezvousIdListener rendezvousIdListener) {
            this.device = device;
            this.rendezvousIdListener = rendezvousIdListener;
        }

        public Device getDevice() {
            return device;
        }

        public RendezvousIdListener getRendezvousIdListener() {
            return rendezvousIdListener;
        }
    }

    /**
     * Callback for readRendezvousId(Device, RendezvousIdListener). It receives the device given to
     * that call plus the map covering all devices in the result.
     */
    public interface RendezvousIdListener {
        void readRendezvousIdCompleted(Device device, Map<String, RendezvousIdRead> rendezvousIdReadMap);
    }
}
