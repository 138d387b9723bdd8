package com.galvemex.mobilecore;

/** Identifies a remote Bluetooth device. */
public interface DeviceIdentity {
    String getAddress();
}
