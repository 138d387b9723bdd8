/*
 * Tags an MOActivityLog with the serial number of the device it belongs to; both fields are final,
 * and toString nests the log's own string form, or "null".
 */
package com.galvemex.monitoring;

/** Activity log chunk of one device. */
public final class MODeviceActivityLog {

    final String serialNumber;
    final MOActivityLog activityLog;

    public MODeviceActivityLog(String serialNumber, MOActivityLog activityLog) {
        this.serialNumber = serialNumber;
        this.activityLog = activityLog;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public MOActivityLog getActivityLog() {
        return activityLog;
    }

    @Override
    public String toString() {
        return "MODeviceActivityLog{" + "serialNumber=" + serialNumber + ",activityLog=" + activityLog + "}";
    }
}
