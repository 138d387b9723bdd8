/*
 * Receives the rendezvous ids read, as a list of strings, with no error argument.
 */
package com.galvemex.distancesupport.model.rendezvous;

import java.util.List;

public interface ReadRenezvousIdCallback {

    void readRendezvousIdCompleted(List<String> rendezvousIds);
}
