package com.galvemex.remotesupport.model.monitoring;

import com.galvemex.remotesupport.common.dto.ActivityLog;

import java.util.Map;

/**
 * Activity log per hearing device serial number.
 */
public interface ReadActivityLog extends MonitoringCallback {

    void didReadActivityLog(Map<String, ActivityLog> activityLogs);
}
