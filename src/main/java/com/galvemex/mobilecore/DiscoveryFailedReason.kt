package com.galvemex.mobilecore

/**
 * Causes reported when device discovery fails, one per kind of failure.
 */
enum class DiscoveryFailedReason {
    // Bluetooth Adapter is turned off
    BluetoothAdapterTurnedOff,

    // App has insufficient Bluetooth permissions to start scanning for Paired Devices
    InsufficientAppPermissions,

    // Bluetooth Low Energy Scanner Failed
    BleScanError
}
