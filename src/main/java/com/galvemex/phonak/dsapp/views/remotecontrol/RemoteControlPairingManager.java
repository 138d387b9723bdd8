/*
 * Adapts a RemoteControl to the pairing manager interface it implements, passing
 * clearDeviceRelatedData straight through to the RemoteControl given at construction.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol;

import com.galvemex.remotecontrol.interfacemodel.RemoteControl;

public class RemoteControlPairingManager implements com.galvemex.distancesupport.manager.remotecontrol.RemoteControlPairingManager {

    private final RemoteControl remoteControl;

    public RemoteControlPairingManager(RemoteControl remoteControl) {
        this.remoteControl = remoteControl;
    }

    @Override
    public void clearDeviceRelatedData() {
        remoteControl.clearDeviceRelatedData();
    }
}
