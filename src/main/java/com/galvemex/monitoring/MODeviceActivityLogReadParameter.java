/*
 * Pairs a device serial number with the MOActivityLogReadParameter for that device, so one object
 * names both the device and its start positions; toString nests the parameter's text.
 */
package com.galvemex.monitoring;

/** Activity log read parameters of one device. */
public final class MODeviceActivityLogReadParameter {

    final String serialNumber;
    final MOActivityLogReadParameter parameter;

    public MODeviceActivityLogReadParameter(String serialNumber, MOActivityLogReadParameter parameter) {
        this.serialNumber = serialNumber;
        this.parameter = parameter;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public MOActivityLogReadParameter getParameter() {
        return parameter;
    }

    @Override
    public String toString() {
        return "MODeviceActivityLogReadParameter{" + "serialNumber=" + serialNumber + ",parameter=" + parameter + "}";
    }
}
