package com.galvemex.remotesupport.model.monitoring;

/**
 * Common type of the callbacks Monitoring keeps pending per request type.
 */
public interface MonitoringCallback {
}
