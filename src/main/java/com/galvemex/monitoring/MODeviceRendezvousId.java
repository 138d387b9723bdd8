/*
 * Joins a device serial number with its MORendezvousId; both are final, and toString nests the id
 * holder's text, so the id string appears wherever this object is printed.
 */
package com.galvemex.monitoring;

/** Rendezvous id of one device. */
public final class MODeviceRendezvousId {

    final String serialNumber;
    final MORendezvousId rendezvousId;

    public MODeviceRendezvousId(String serialNumber, MORendezvousId rendezvousId) {
        this.serialNumber = serialNumber;
        this.rendezvousId = rendezvousId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public MORendezvousId getRendezvousId() {
        return rendezvousId;
    }

    @Override
    public String toString() {
        return "MODeviceRendezvousId{" + "serialNumber=" + serialNumber + ",rendezvousId=" + rendezvousId + "}";
    }
}
