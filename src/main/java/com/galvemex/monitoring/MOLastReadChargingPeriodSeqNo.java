/*
 * Holds the charging-period sequence number as an int with an error flag; as an int it has no null
 * state, unlike the Integer form in MOActivityLogReadParameter.
 */
package com.galvemex.monitoring;

/** Sequence number of the last charging period read. */
public final class MOLastReadChargingPeriodSeqNo {

    final int seqNo;
    final boolean hasError;

    public MOLastReadChargingPeriodSeqNo(int seqNo, boolean hasError) {
        this.seqNo = seqNo;
        this.hasError = hasError;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public boolean getHasError() {
        return hasError;
    }

    @Override
    public String toString() {
        return "MOLastReadChargingPeriodSeqNo{" + "seqNo=" + seqNo + ",hasError=" + hasError + "}";
    }
}
