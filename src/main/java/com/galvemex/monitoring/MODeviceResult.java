/*
 * Immutable per-device outcome that pairs a serial number with an error flag;
 * MOMonitoringDelegate.didWriteLastReadSeqNo receives a list of them.
 */
package com.galvemex.monitoring;

public final class MODeviceResult {

    final String serialNumber;
    /**
     * getError returns this flag unchanged, and toString prints it as true or false.
     */
    final boolean error;

    public MODeviceResult(String serialNumber, boolean error) {
        this.serialNumber = serialNumber;
        this.error = error;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public boolean getError() {
        return error;
    }

    @Override
    public String toString() {
        return "MODeviceResult{" +
                "serialNumber=" + serialNumber +
                ",error=" + error +
                "}";
    }
}
