/*
 * Holds the interval-logging sequence number as an int with an error flag; as an int it cannot be
 * null, unlike the Integer form in MOActivityLogReadParameter.
 */
package com.galvemex.monitoring;

/** Sequence number of the last interval log read. */
public final class MOLastReadIntervalLoggingSeqNo {

    final int seqNo;
    final boolean hasError;

    public MOLastReadIntervalLoggingSeqNo(int seqNo, boolean hasError) {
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
        return "MOLastReadIntervalLoggingSeqNo{" + "seqNo=" + seqNo + ",hasError=" + hasError + "}";
    }
}
