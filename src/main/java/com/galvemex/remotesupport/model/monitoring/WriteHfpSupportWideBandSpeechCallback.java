package com.galvemex.remotesupport.model.monitoring;

/**
 * Completion of a wide band speech write; true when it failed.
 */
public interface WriteHfpSupportWideBandSpeechCallback extends MonitoringCallback {

    void writeHfpSupportWideBandSpeechCompleted(boolean hasError);
}
