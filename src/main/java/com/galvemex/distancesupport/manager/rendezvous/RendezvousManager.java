package com.galvemex.distancesupport.manager.rendezvous;

import com.galvemex.remotesupport.common.dto.DeviceFittingSide;
import com.galvemex.remotesupport.common.dto.RendezvousIdRead;

import java.util.List;
import java.util.Map;

/**
 * Keeps the rendezvous ids of the paired hearing aids per side and sends them to the backend.
 */
public interface RendezvousManager {

    boolean hasCashedRendezvousId();

    List<String> getCashedRendezvousIds();

    void updateCashedRendezvousId(Map<DeviceFittingSide, RendezvousIdRead> rendezvousIds);

    void removeAllCashedRendezvousIds();

    void removeCashedRendezvousId(DeviceFittingSide side);

    void transferPairing(Map<String, Object> settings, String authenticationToken, List<String> rendezvousIds,
                         TransferPairingCallback callback);
}
