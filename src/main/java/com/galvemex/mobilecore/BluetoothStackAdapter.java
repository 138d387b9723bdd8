package com.galvemex.mobilecore;

import com.galvemex.mobilecore.broadcastreceivers.BluetoothConnectionReceiverCallback;

/** The phone's Bluetooth stack as the core sees it. */
public interface BluetoothStackAdapter {
    BluetoothAdapterState getAdapterState();

    /**
     * Sets the callbacks for adapter state changes and for ACL disconnects; null removes them.
     */
    void initialize(BluetoothAdapterCallback adapterCallback, BluetoothConnectionReceiverCallback connectionCallback);
}
