package com.galvemex.remotesupport.model.monitoring;

import java.util.Map;

/**
 * Hearing instrument state JSON per hearing device serial number.
 */
public interface ReadHiStateJsonCallback extends MonitoringCallback {

    void readHiStateJsonCompleted(Map<String, String> responses);
}
