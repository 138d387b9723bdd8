package com.galvemex.mobilecore.broadcastreceivers;

import android.bluetooth.BluetoothDevice;

/** Told when the ACL link to a Bluetooth device drops. */
public interface BluetoothConnectionReceiverCallback {
    void onAclDisconnected(BluetoothDevice device);
}
