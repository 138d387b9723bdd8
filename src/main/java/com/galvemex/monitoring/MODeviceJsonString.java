/*
 * Tags an MOJsonString with a device serial number; both are final and stored unchecked, and
 * toString nests the JSON holder's text, which includes the whole JSON string and its error flag.
 */
package com.galvemex.monitoring;

/** A JSON document of one device. */
public final class MODeviceJsonString {

    final String serialNumber;
    final MOJsonString jsonString;

    public MODeviceJsonString(String serialNumber, MOJsonString jsonString) {
        this.serialNumber = serialNumber;
        this.jsonString = jsonString;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public MOJsonString getJsonString() {
        return jsonString;
    }

    @Override
    public String toString() {
        return "MODeviceJsonString{" + "serialNumber=" + serialNumber + ",jsonString=" + jsonString + "}";
    }
}
