package com.galvemex.remotesupport.manager.monitoring;

import com.galvemex.remotesupport.common.dto.ActivityLog;
import com.galvemex.remotesupport.common.dto.AutoOnState;
import com.galvemex.remotesupport.common.dto.DoubleTapControl;
import com.galvemex.remotesupport.common.dto.HfpSupportWideBandSpeech;
import com.galvemex.remotesupport.common.dto.MonitoringWearingTime;
import com.galvemex.remotesupport.common.dto.RendezvousIdRead;

import java.util.Map;

/**
 * Asynchronous callbacks for MonitoringManager requests. Most results are maps keyed by hearing
 * system serial number, so one call can carry data for several devices.
 */
public interface MonitoringListener {

    /**
     * Return monitoring data containing battery state read by method readBatteryState.
     * @param monitoringBatteryStateResultDict contains battery state data. Key is Hearing System Serialnumber value is battery level in percent.
     *                          If battery state data cannot be read result contains null value.
     */
    void readBatteryStateCompleted(Map<String, Integer> monitoringBatteryStateResultDict);

    /**
     * Return monitoring data containing wearing time read by method readWearingTime.
     * @param monitoringWearingtimesResultDict contains wearing time data. Key is Hearing System Serialnumber value is MonitoringWearingTime object.
     *                          If wearing time data cannot be read result contains null value.
     */
    void readWearingtimeCompleted(Map<String, MonitoringWearingTime> monitoringWearingtimesResultDict);

    /**
     * Return monitoring data containing wearing time json read by method readWearingTimeJson.
     * @param monitoringWearingtimeJsonResultDict contains wearing time json data. Key is Hearing System Serialnumber value is json in string format.
     */
    void readWearingTimeJsonCompleted(Map<String, String> monitoringWearingtimeJsonResultDict);

    /**
     * Return monitoring data containing Hi state read by method readHiStateJson.
     * @param monitoringHiStateJsonResultDict contains hi state data. Key is Hearing System Serialnumber value is json in string format.
     */
    void readHiStateJsonCompleted(Map<String, String> monitoringHiStateJsonResultDict);

    /**
     * Return monitoring data containing double tap control state read by method readDoubleTapControl.
     * @param monitoringDoubleTapControlState contains DoubleTapControl objects. Key is Hearing System Serialnumber value is DoubleTapControl object.
     */
    void readDoubleTapControlCompleted(Map<String, DoubleTapControl> monitoringDoubleTapControlState);

    /**
     * @param writeDoubleTapControlCompleted if was set doubleTapControl was written
     */
    void writeDoubleTapControlCompleted(boolean writeDoubleTapControlCompleted);

    /**
     * Return monitoring data containing the rendezvous id read by method readRendezvousId.
     * @param monitoringRendezVousIdResultDict contains rendezvous id data. Key is Hearing System Serialnumber value is RendezvousIdRead object.
     */
    void readRendezvousIdCompleted(Map<String,RendezvousIdRead> monitoringRendezVousIdResultDict);

    /**
     * Reports whether the last read sequence numbers were written. Only a flag is passed, never
     * per-device detail.
     */
    void didWriteLastSeqNo(boolean isSuccess);

    /**
     * didReadActivityLog
     * @param activityLogDict if cannot be read parameter will be null
     */
    void didReadActivityLog(Map<String, ActivityLog> activityLogDict);

    /**
     * Receives wide band speech support as a map keyed by a String, like the other read callbacks.
     */
    void readHfpSupportWideBandSpeechCompleted(Map<String, HfpSupportWideBandSpeech> wideBandSpeech);

    /**
     * true when the wide band speech setting was written.
     */
    void writeHfpSupportWideBandSpeechCompleted(boolean writeHfpSupportWideBandSpeechCompleted);

    /**
     * Receives auto-on state as a map keyed by a String, like the other read callbacks.
     */
    void readAutoOnStateCompleted(Map<String, AutoOnState> autoOnState);

    /**
     * true when the auto-on state was written.
     */
    void writeAutoOnStateCompleted(boolean writeAutoOnStateDidCompleded);
}
