/*
 * Receives results as lists of per-device records; an implementation is handed to native code as
 * the delegate argument of MOBridge.create. Most methods pair by name with a MOBridge request,
 * such as didReadWearingtimeJson with readWearingtimeJson. Each takes one ArrayList whose elements
 * can carry data for several devices.
 */
package com.galvemex.monitoring;

import java.util.ArrayList;

public abstract class MOMonitoringDelegate {

    /**
     * The four JSON reads and didReadHistateJson all receive MODeviceJsonString, so an
     * implementation can only tell them apart by which method was called, not by element type.
     */
    public abstract void didReadWearingtimeJson(ArrayList<MODeviceJsonString> wearingTime);

    public abstract void didReadSelfTestInfoJson(ArrayList<MODeviceJsonString> selfTest);

    public abstract void didReadErrorReportingJson(ArrayList<MODeviceJsonString> errorReporting);

    public abstract void didReadBatteryStateJson(ArrayList<MODeviceJsonString> batteryState);

    public abstract void didReadWearingtime(ArrayList<MODeviceWearingtime> wearingtime);

    public abstract void didReadBatterystate(ArrayList<MODeviceBatterystate> batteryState);

    public abstract void didReadAutoonstate(ArrayList<MODeviceAutoonstate> autoOnState);

    public abstract void didWriteAutoonstate(ArrayList<MODeviceAutoonstate> autoOnState);

    public abstract void didReadHfpSupportWideBandSpeech(ArrayList<MODeviceHfpSupportWideBandSpeech> state);

    public abstract void didWriteHfpSupportWideBandSpeech(ArrayList<MODeviceHfpSupportWideBandSpeech> state);

    public abstract void didReadDoubleTapControl(ArrayList<MODeviceDoubleTapControl> control);

    public abstract void didWriteDoubleTapControl(ArrayList<MODeviceDoubleTapControl> control);

    public abstract void didReadHistateJson(ArrayList<MODeviceJsonString> historyJson);

    public abstract void didReadRendezvousId(ArrayList<MODeviceRendezvousId> rendezvousId);

    public abstract void didReadLastReadChargingPeriodSeqNo(ArrayList<MODeviceLastReadChargingPeriodSeqNo> seqNrs);

    public abstract void didReadLastReadIntervalLoggingSeqNo(ArrayList<MODeviceLastReadIntervalLoggingSeqNo> seqNrs);

    public abstract void didWriteLastReadChargingPeriodSeqNo(ArrayList<MODeviceLastReadChargingPeriodSeqNo> seqNrs);

    public abstract void didWriteLastReadIntervalLoggingSeqNo(ArrayList<MODeviceLastReadIntervalLoggingSeqNo> seqNrs);

    /**
     * Unlike the other write callbacks, this one receives MODeviceResult entries (a serial number
     * with an error flag) instead of the written record type.
     */
    public abstract void didWriteLastReadSeqNo(ArrayList<MODeviceResult> seqNrs);

    public abstract void didReadActivityLog(ArrayList<MODeviceActivityLog> activityLog);

    public abstract void didReadChargingPeriodActivityLog(ArrayList<MODeviceActivityLog> activityLog);

    public abstract void didReadIntervalLoggingActivityLog(ArrayList<MODeviceActivityLog> activityLog);

    /**
     * Takes one String rather than a list; its name pairs with MOBridge.sendString, which also
     * carries a single string.
     */
    public abstract void onStringReceived(String deviceId);
}
