package com.galvemex.mobilecore;

/** State of the phone's Bluetooth adapter. */
public enum BluetoothAdapterState {
    DISABLED,
    ENABLING,
    ENABLED,
    DISABLING
}
