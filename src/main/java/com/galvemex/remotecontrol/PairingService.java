package com.galvemex.remotecontrol;

import java.util.ArrayList;

/** The paired hearing devices. */
public interface PairingService {
    ArrayList<Device> getPairedDevices();
    void removeAllPairings();
}
