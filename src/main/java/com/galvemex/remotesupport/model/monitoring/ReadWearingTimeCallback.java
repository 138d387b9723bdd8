package com.galvemex.remotesupport.model.monitoring;

import com.galvemex.remotesupport.common.dto.MonitoringWearingTime;

import java.util.Map;

/**
 * Wearing time per hearing device serial number.
 */
public interface ReadWearingTimeCallback extends MonitoringCallback {

    void readWearingTimeCompleted(Map<String, MonitoringWearingTime> responses);
}
