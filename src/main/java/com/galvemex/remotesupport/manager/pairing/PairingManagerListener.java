package com.galvemex.remotesupport.manager.pairing;

import com.galvemex.remotesupport.common.error.RemoteSupportError;

/**
 * End of a pairing: the paired handle and rendezvous id on success, the error otherwise.
 */
public interface PairingManagerListener {

    void didFinishPairing(String serialNumber, String serializedPairedDeviceHandle, String rendezvousId, RemoteSupportError error);
}
