/*
 * A rendezvous id and an error flag, both fixed in the constructor. toString wraps the id in
 * quotes, so a null id shows as 'null'.
 */
package com.galvemex.remotesupport.common.dto;

/**
 * Rendezvous id read from one hearing device.
 */
public class RendezvousIdRead {

    private final String rendezvousId;
    private final boolean hasError;

    public RendezvousIdRead(String rendezvousId, boolean hasError) {
        this.rendezvousId = rendezvousId;
        this.hasError = hasError;
    }

    public String rendezvousId() {
        return rendezvousId;
    }

    public boolean hasError() {
        return hasError;
    }

    @Override
    public String toString() {
        return "RendezvousIdRead{rendezvousId='" + rendezvousId + "', hasError=" + hasError + "}";
    }
}
