/*
 * Holds a rendezvous id string from a device with an error flag; both are final, and a null id is
 * accepted and prints as "null".
 */
package com.galvemex.monitoring;

/** The rendezvous id stored on a device. */
public final class MORendezvousId {

    final String rendezvousId;
    final boolean hasError;

    public MORendezvousId(String rendezvousId, boolean hasError) {
        this.rendezvousId = rendezvousId;
        this.hasError = hasError;
    }

    public String getRendezvousId() {
        return rendezvousId;
    }

    public boolean getHasError() {
        return hasError;
    }

    @Override
    public String toString() {
        return "MORendezvousId{" + "rendezvousId=" + rendezvousId + ",hasError=" + hasError + "}";
    }
}
