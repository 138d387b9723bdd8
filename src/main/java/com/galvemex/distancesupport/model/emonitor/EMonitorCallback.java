package com.galvemex.distancesupport.model.emonitor;

/**
 * Common type of the callbacks that EMonitor queues with its requests.
 */
public interface EMonitorCallback {
}
