/*
 * Observer handed to MCBridge.connectDevice; each callback names the device id whose connection
 * state changed.
 */
package com.galvemex.mobilecore;

public interface MCConnectionObserver {
    void onConnecting(String deviceId);

    void onConnectSuccess(String deviceId, MCDiscoveredDevice device);

    void onConnectFailed(String deviceId, MCConnectionFailedReason reason);

    void onDisconnected(String deviceId, MCDisconnectReason reason);
}
