package com.galvemex.remotesupport.manager.pairing;

import com.galvemex.remotesupport.common.dto.PairedDevice;

import java.util.List;

/**
 * Pairs scanned hearing devices and keeps the paired ones. Results reach the
 * PairingManagerListener.
 */
public interface PairingManager {

    void setPairingListener(PairingManagerListener pairingManagerListener);

    void pair(String serialNumber);

    List<PairedDevice> getPairedDevices();

    void remove(String serialNumber);

    void removeAllPairedDevices();

    void stopPair();
}
