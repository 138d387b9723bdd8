package com.galvemex.mobilecore;

/** Why discovery could not run. */
public enum MCDiscoveryFailedReason {
    INSUFFICIENT_APP_PERMISSIONS,
    BLE_SCAN_ERROR,
    BLUETOOTH_ADAPTER_TURNED_OFF
}
