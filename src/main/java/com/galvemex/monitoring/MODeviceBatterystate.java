/*
 * Links an MOBatterystate to a device serial number; both references are final and stored
 * unchecked, and toString nests the battery state's own text with its percentage.
 */
package com.galvemex.monitoring;

/** Battery state of one device. */
public final class MODeviceBatterystate {

    final String serialNumber;
    final MOBatterystate batterystate;

    public MODeviceBatterystate(String serialNumber, MOBatterystate batterystate) {
        this.serialNumber = serialNumber;
        this.batterystate = batterystate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public MOBatterystate getBatterystate() {
        return batterystate;
    }

    @Override
    public String toString() {
        return "MODeviceBatterystate{" + "serialNumber=" + serialNumber + ",batterystate=" + batterystate + "}";
    }
}
