package com.galvemex.mobilecore;

/** How a bonding attempt ended. */
public enum BleDeviceBondingStatus {
    SUCCESS,
    REMOTE_NOT_PAIRABLE
}
