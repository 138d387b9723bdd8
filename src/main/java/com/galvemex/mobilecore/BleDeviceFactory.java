package com.galvemex.mobilecore;

/** Makes the BLE devices the core talks to; handed to the core, which alone calls it. */
public interface BleDeviceFactory {
}
