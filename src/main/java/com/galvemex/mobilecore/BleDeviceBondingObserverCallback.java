package com.galvemex.mobilecore;

/** Told how a bonding attempt ended. */
public interface BleDeviceBondingObserverCallback {
    void onBonded(BleDeviceBondingStatus status, DeviceIdentity deviceIdentity);
}
