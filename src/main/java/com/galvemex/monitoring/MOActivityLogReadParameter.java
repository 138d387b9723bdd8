/*
 * Describes where an activity-log read starts and how many elements it may return; the positions
 * are nullable Integers and the cap is a plain int.
 */
package com.galvemex.monitoring;

/** Where to continue reading an activity log; a null sequence number reads from the start. */
public final class MOActivityLogReadParameter {

    /**
     * Unboxing a null Integer into an int throws NullPointerException, so callers must test these
     * for null before any arithmetic.
     */
    final Integer lastReadChargingPeriodSeqNo;
    final Integer lastReadIntervalLoggingSeqNo;
    /**
     * Stored unchecked, so a zero or negative cap is kept as given.
     */
    final int maxNumberOfElements;

    public MOActivityLogReadParameter(Integer lastReadChargingPeriodSeqNo, Integer lastReadIntervalLoggingSeqNo, int maxNumberOfElements) {
        this.lastReadChargingPeriodSeqNo = lastReadChargingPeriodSeqNo;
        this.lastReadIntervalLoggingSeqNo = lastReadIntervalLoggingSeqNo;
        this.maxNumberOfElements = maxNumberOfElements;
    }

    public Integer getLastReadChargingPeriodSeqNo() {
        return lastReadChargingPeriodSeqNo;
    }

    public Integer getLastReadIntervalLoggingSeqNo() {
        return lastReadIntervalLoggingSeqNo;
    }

    public int getMaxNumberOfElements() {
        return maxNumberOfElements;
    }

    @Override
    public String toString() {
        return "MOActivityLogReadParameter{" + "lastReadChargingPeriodSeqNo=" + lastReadChargingPeriodSeqNo + ",lastReadIntervalLoggingSeqNo=" + lastReadIntervalLoggingSeqNo + ",maxNumberOfElements=" + maxNumberOfElements + "}";
    }
}
