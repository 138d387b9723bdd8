package com.galvemex.remotesupport.manager.connection;

/**
 * Raw transport to a paired hearing device, addressed by a device handle the caller chooses.
 * Results reach the ConnectionManagerListener.
 */
public interface ConnectionManager {

    void addListener(ConnectionManagerListener connectionManagerListener);

    void connect(int deviceHandle, String pairedDeviceHandle);

    void send(int deviceHandle, byte[] data);

    void rebootHd(int deviceHandle);

    void disconnect(int deviceHandle);
}
