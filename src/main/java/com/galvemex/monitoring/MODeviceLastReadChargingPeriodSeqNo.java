/*
 * Ties an MOLastReadChargingPeriodSeqNo to a device serial number. The wrapped value has its own
 * int and error flag, so a caller checks that flag per device; unlike MODeviceLastReadSeqNo, only
 * the charging-period position is carried here, and toString nests the wrapped text.
 */
package com.galvemex.monitoring;

/** Last read charging period of one device. */
public final class MODeviceLastReadChargingPeriodSeqNo {

    final String serialNumber;
    final MOLastReadChargingPeriodSeqNo lastReadChargingPeriodSeqNo;

    public MODeviceLastReadChargingPeriodSeqNo(String serialNumber, MOLastReadChargingPeriodSeqNo lastReadChargingPeriodSeqNo) {
        this.serialNumber = serialNumber;
        this.lastReadChargingPeriodSeqNo = lastReadChargingPeriodSeqNo;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public MOLastReadChargingPeriodSeqNo getLastReadChargingPeriodSeqNo() {
        return lastReadChargingPeriodSeqNo;
    }

    @Override
    public String toString() {
        return "MODeviceLastReadChargingPeriodSeqNo{" + "serialNumber=" + serialNumber + ",lastReadChargingPeriodSeqNo=" + lastReadChargingPeriodSeqNo + "}";
    }
}
