package com.galvemex.remotesupport.model.monitoring;

/**
 * Completion of an auto-on write; true when it failed.
 */
public interface WriteAutoOnStateCallback extends MonitoringCallback {

    void writeAutoOnStateCompleted(boolean hasError);
}
