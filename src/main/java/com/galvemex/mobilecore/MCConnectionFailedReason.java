/*
 * Enumerates the nine causes a connect attempt can report, so callers can branch on each one;
 * ordinals follow declaration order.
 */
package com.galvemex.mobilecore;

/** Why a connect attempt failed. */
public enum MCConnectionFailedReason {
    FAILED,
    CANCELLED,
    INVALID_STATE,
    INCOMPATIBLE_PROTOCOL,
    PAIRING_LOST,
    REMOTE_PAIRING_LOST,
    BLUETOOTH_ADAPTER_TURNED_OFF,
    INSUFFICIENT_APP_PERMISSIONS,
    DEVICE_HEARING_SYSTEM_TYPE_CI_BIMODAL_HI
}
