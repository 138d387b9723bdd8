package com.galvemex.remotesupport.model.monitoring;

import java.util.Map;

/**
 * Wearing time JSON per hearing device serial number.
 */
public interface ReadWearingTimeJsonCallback extends MonitoringCallback {

    void readWearingTimeJsonCompleted(Map<String, String> responses);
}
