/*
 * Tags an MOWearingtime with the serial number of its device; both fields are final and stored as
 * given, and toString prints the nested object through its own toString.
 */
package com.galvemex.monitoring;

/** Wearing time of one device. */
public final class MODeviceWearingtime {

    final String serialNumber;
    final MOWearingtime wearingtime;

    public MODeviceWearingtime(String serialNumber, MOWearingtime wearingtime) {
        this.serialNumber = serialNumber;
        this.wearingtime = wearingtime;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public MOWearingtime getWearingtime() {
        return wearingtime;
    }

    @Override
    public String toString() {
        return "MODeviceWearingtime{" + "serialNumber=" + serialNumber + ",wearingtime=" + wearingtime + "}";
    }
}
