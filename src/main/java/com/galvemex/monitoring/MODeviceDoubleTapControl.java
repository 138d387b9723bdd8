/*
 * Joins a device serial number with its MODoubleTapControl; both are final and stored without
 * checks, and the nested setting prints through its own toString, showing the action and error
 * flag.
 */
package com.galvemex.monitoring;

/** Double-tap setting of one device. */
public final class MODeviceDoubleTapControl {

    final String serialNumber;
    final MODoubleTapControl doubleTapControl;

    public MODeviceDoubleTapControl(String serialNumber, MODoubleTapControl doubleTapControl) {
        this.serialNumber = serialNumber;
        this.doubleTapControl = doubleTapControl;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public MODoubleTapControl getDoubleTapControl() {
        return doubleTapControl;
    }

    @Override
    public String toString() {
        return "MODeviceDoubleTapControl{" + "serialNumber=" + serialNumber + ",doubleTapControl=" + doubleTapControl + "}";
    }
}
