package com.galvemex.remotesupport.manager.monitoring;

import com.galvemex.remotesupport.common.dto.DoubleTapControl;
import com.galvemex.remotesupport.common.dto.LastReadSequenceNumbers;

import java.util.Map;

/**
 * Requests here return nothing. Results arrive later through the MonitoringListener passed to
 * addListener, so one must be added before any read or write.
 */
public interface MonitoringManager {

    /**
     * Add monitoring listener for asynchron notifications
     * @param monitoringDataListener monitoring listener implementaion
     */
    void addListener(MonitoringListener monitoringDataListener);

    /**
     * Read Battery State from current Hearing System
     */
    void readBatteryState();

    /**
     * Read Wearing Time from current Hearing System
     */
    void readWearingTime();

    /**
     * Read Wearing Time json data from current Hearing System
     */
    void readWearingTimeJson();

    /**
     * Read Hi state json data from current hearing system
     */
    void readHiStateJson();

    /**
     * Read double tap control state from current Hearing System
     */
    void readDoubleTapControl();

    /**
     * @param doubleTapControl If was set doubleTapControl was written
     */
    void writeDoubleTapControl(Map<String, DoubleTapControl> doubleTapControl);

    /**
     * Read rendezvous id from current Hearing System
     */
    void readRendezvousId();

    /**
     * Per-device sequence numbers to store. The outcome is reported as a single flag through
     * didWriteLastSeqNo.
     */
    void writeLastReadSeqNo(Map<String, LastReadSequenceNumbers> lastSeqNos);

    /**
     * Read activity log since last query time
     */
    void readActivityLog(int maxNoOfRecords);

    /**
     * Read activity log from start sequence number to end sequence number
     */
    void readActivityLog(Map<String, Integer> startOffset, Map<String, Integer> endOffset, int maxNoOfRecords);

    /**
     * Read HFP wide band speech support from current Hearing System
     */
    void readHfpSupportWideBandSpeech();

    /**
     * Takes only a flag, with no per-device map.
     */
    void writeHfpSupportWideBandSpeech(boolean writeWideBandSpeechCompleted);

    /**
     * Takes no arguments; the result comes back through readAutoOnStateCompleted.
     */
    void readAutoOnState();

    /**
     * Takes only a flag, with no per-device map.
     */
    void writeAutoOnState(boolean didCompletedWrite);
}
