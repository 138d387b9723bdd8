package com.galvemex.mobilecore;

/** Callback, should be implemented by the caller */
public interface MCCallback {
    // indicates that a new device has been discovered
    void onDeviceDiscovered(MCDiscoveredDevice device);

    // indicates that a device has been lost
    void onDeviceDisappeared(MCDiscoveredDevice device);

    // indicates that the device button has been pressed
    void onDeviceButtonPressed(MCDiscoveredDevice device);

    /**
     * indicates that discovery could not run, with the reason
     */
    void onDiscoveryFailed(MCDiscoveryFailedReason reason);

    /**
     * indicates that pairing succeeded for the given device, with its device id
     */
    void onPairingCompleted(MCDiscoveredDevice device, String deviceId);

    /**
     * indicates that pairing of the given device failed, with the reason
     */
    void onPairingFailed(MCDiscoveredDevice device, MCPairingFailedReason reason);

    // indicates that data has been received from a remote device
    void onPacketReceived(String deviceId, byte[] data);

    // indicates to run the given function on the MobileCore thread
    void runOnMcThread(MCRunnable runnable);
}
