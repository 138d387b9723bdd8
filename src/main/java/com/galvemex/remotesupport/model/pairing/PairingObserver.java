package com.galvemex.remotesupport.model.pairing;

import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.scan.ScannedDevice;

import java.util.List;

/**
 * Observer of Pairing: the paired devices at bind time, then each added, removed or failed one.
 */
public interface PairingObserver {

    boolean initializePairing(List<Device> devices);

    void didAddPairedDevice(Device device, String rendezvousId);

    void didRemovePairedDevice(Device device);

    void didFailPairScannedDevice(ScannedDevice scannedDevice, RemoteSupportError error);
}
