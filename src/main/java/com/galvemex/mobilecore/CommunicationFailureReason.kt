/*
 * Reasons a device communication can fail, from lost connection and low battery to failed access
 * id checks.
 */
package com.galvemex.mobilecore

enum class CommunicationFailureReason {
    NotConnected,
    CommunicationFailed,
    DeviceBatteryLow,
    DeviceLogicError,
    InvalidDeviceLockState,
    PersistentAccessIdCheckFailed,
    VolatileAccessIdCheckFailed,
    PersistentAndVolatileAccessIdCheckFailed,
    OperationFailed
}
