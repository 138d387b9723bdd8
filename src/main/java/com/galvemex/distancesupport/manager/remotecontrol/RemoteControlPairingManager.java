/*
 * Interface with a single method that clears device-related data.
 */
package com.galvemex.distancesupport.manager.remotecontrol;

public interface RemoteControlPairingManager {

    void clearDeviceRelatedData();
}
