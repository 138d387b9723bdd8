/*
 * Reasons a connection attempt can fail, including cancellation, lost pairing, adapter off and
 * missing permissions.
 */
package com.galvemex.mobilecore

enum class ConnectionFailureReason {
    Failed,
    Cancelled,
    InvalidState,
    IncompatibleProtocol,
    PairingLost,
    RemotePairingLost,
    BluetoothAdapterTurnedOff,
    InsufficientAppPermissions,
    DeviceHearingSystemTypeCiBimodalHi,
    ExclusiveConnection
}
