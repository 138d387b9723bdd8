package com.galvemex.remotesupport.model.monitoring;

import java.util.Map;

/**
 * Battery level in percent per hearing device serial number.
 */
public interface ReadBatteryStateCallback extends MonitoringCallback {

    void readBatteryStateCompleted(Map<String, Integer> responses);
}
