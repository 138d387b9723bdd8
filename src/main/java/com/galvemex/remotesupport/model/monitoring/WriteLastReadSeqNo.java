package com.galvemex.remotesupport.model.monitoring;

/**
 * Completion of a last-read sequence number write; true when it failed.
 */
public interface WriteLastReadSeqNo extends MonitoringCallback {

    void didWriteLastSeqNo(boolean hasError);
}
