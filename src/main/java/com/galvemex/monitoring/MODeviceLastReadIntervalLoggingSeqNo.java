/*
 * Ties an MOLastReadIntervalLoggingSeqNo to a device serial number. The wrapped value keeps its
 * own int and error flag, so each device's flag must be checked separately; unlike
 * MODeviceLastReadSeqNo, only the interval-logging position is carried, and toString nests the
 * wrapped text.
 */
package com.galvemex.monitoring;

/** Last read interval log of one device. */
public final class MODeviceLastReadIntervalLoggingSeqNo {

    final String serialNumber;
    final MOLastReadIntervalLoggingSeqNo lastReadIntervalLoggingSeqNo;

    public MODeviceLastReadIntervalLoggingSeqNo(String serialNumber, MOLastReadIntervalLoggingSeqNo lastReadIntervalLoggingSeqNo) {
        this.serialNumber = serialNumber;
        this.lastReadIntervalLoggingSeqNo = lastReadIntervalLoggingSeqNo;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public MOLastReadIntervalLoggingSeqNo getLastReadIntervalLoggingSeqNo() {
        return lastReadIntervalLoggingSeqNo;
    }

    @Override
    public String toString() {
        return "MODeviceLastReadIntervalLoggingSeqNo{" + "serialNumber=" + serialNumber + ",lastReadIntervalLoggingSeqNo=" + lastReadIntervalLoggingSeqNo + "}";
    }
}
