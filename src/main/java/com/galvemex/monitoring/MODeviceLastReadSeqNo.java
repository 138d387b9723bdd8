/*
 * Gives one device's two last-read positions as plain ints next to its serial number, without the
 * error flags the single-value wrappers carry. Being ints, the values cannot be null, and their
 * types match the int fields of the same names in MOActivityLog; toString prints both numbers.
 */
package com.galvemex.monitoring;

/** Both last read sequence numbers of one device. */
public final class MODeviceLastReadSeqNo {

    final String serialNumber;
    final int newLastReadChargingPeriodSeqNo;
    final int newLastReadIntervalLoggingSeqNo;

    public MODeviceLastReadSeqNo(String serialNumber, int newLastReadChargingPeriodSeqNo, int newLastReadIntervalLoggingSeqNo) {
        this.serialNumber = serialNumber;
        this.newLastReadChargingPeriodSeqNo = newLastReadChargingPeriodSeqNo;
        this.newLastReadIntervalLoggingSeqNo = newLastReadIntervalLoggingSeqNo;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getNewLastReadChargingPeriodSeqNo() {
        return newLastReadChargingPeriodSeqNo;
    }

    public int getNewLastReadIntervalLoggingSeqNo() {
        return newLastReadIntervalLoggingSeqNo;
    }

    @Override
    public String toString() {
        return "MODeviceLastReadSeqNo{" + "serialNumber=" + serialNumber + ",newLastReadChargingPeriodSeqNo=" + newLastReadChargingPeriodSeqNo + ",newLastReadIntervalLoggingSeqNo=" + newLastReadIntervalLoggingSeqNo + "}";
    }
}
