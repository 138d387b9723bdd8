package com.galvemex.mobilecore;

/** Told about each change of the Bluetooth adapter's state. */
public interface BluetoothAdapterCallback {
    void onBluetoothAdapterStateChanged(BluetoothAdapterState oldState, BluetoothAdapterState newState);
}
