/*
 * Holds one activity-log read result: the JSON text, the charging-period and interval-logging
 * sequence numbers, and flags for completion and error, all final. The sequence numbers are plain
 * ints here, while MOActivityLogReadParameter takes the same two positions as nullable Integers,
 * and MODeviceLastReadSeqNo carries both as ints.
 */
package com.galvemex.monitoring;

/** A chunk of a device's activity log. */
public final class MOActivityLog {

    final String activityLogJson;
    /**
     * Being ints, these cannot be null; passing one where an Integer is expected autoboxes it to a
     * non-null value.
     */
    final int newLastReadChargingPeriodSeqNo;
    final int newLastReadIntervalLoggingSeqNo;
    /**
     * Nothing ties isCompleted to hasError, so both can be true at once.
     */
    final boolean isCompleted;
    final boolean hasError;

    public MOActivityLog(String activityLogJson, int newLastReadChargingPeriodSeqNo, int newLastReadIntervalLoggingSeqNo, boolean isCompleted, boolean hasError) {
        this.activityLogJson = activityLogJson;
        this.newLastReadChargingPeriodSeqNo = newLastReadChargingPeriodSeqNo;
        this.newLastReadIntervalLoggingSeqNo = newLastReadIntervalLoggingSeqNo;
        this.isCompleted = isCompleted;
        this.hasError = hasError;
    }

    public String getActivityLogJson() {
        return activityLogJson;
    }

    public int getNewLastReadChargingPeriodSeqNo() {
        return newLastReadChargingPeriodSeqNo;
    }

    public int getNewLastReadIntervalLoggingSeqNo() {
        return newLastReadIntervalLoggingSeqNo;
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public boolean getHasError() {
        return hasError;
    }

    @Override
    public String toString() {
        return "MOActivityLog{" + "activityLogJson=" + activityLogJson + ",newLastReadChargingPeriodSeqNo=" + newLastReadChargingPeriodSeqNo + ",newLastReadIntervalLoggingSeqNo=" + newLastReadIntervalLoggingSeqNo + ",isCompleted=" + isCompleted + ",hasError=" + hasError + "}";
    }
}
