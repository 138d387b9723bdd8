package com.galvemex.remotesupport.model.monitoring;

import com.galvemex.remotesupport.common.dto.AutoOnState;

import java.util.Map;

/**
 * Auto-on state per hearing device serial number.
 */
public interface ReadAutoOnStateCallback extends MonitoringCallback {

    void readAutoOnStateCompleted(Map<String, AutoOnState> responses);
}
