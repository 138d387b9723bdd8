/*
 * Attaches a device serial number to an MOAutoonstate, giving one object per device; both are
 * stored as given, and a null state prints as "null".
 */
package com.galvemex.monitoring;

/** Auto-on state of one device. */
public final class MODeviceAutoonstate {

    final String serialNumber;
    final MOAutoonstate autoonstate;

    public MODeviceAutoonstate(String serialNumber, MOAutoonstate autoonstate) {
        this.serialNumber = serialNumber;
        this.autoonstate = autoonstate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public MOAutoonstate getAutoonstate() {
        return autoonstate;
    }

    @Override
    public String toString() {
        return "MODeviceAutoonstate{" + "serialNumber=" + serialNumber + ",autoonstate=" + autoonstate + "}";
    }
}
