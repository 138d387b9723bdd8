/*
 * Names the eight ways pairing can fail; UNKNOWN is declared last, and declaration order fixes the
 * ordinals.
 */
package com.galvemex.mobilecore;

/** Why pairing failed. */
public enum MCPairingFailedReason {
    ABORTED,
    CONNECTION_FAILED,
    OPERATION_TIMEOUT,
    REMOTE_NOT_PAIRABLE,
    REMOTE_PAIRING_LOST,
    DEVICE_STATE_TEST_IN_PROGRESS,
    DEVICE_HEARING_SYSTEM_TYPE_CI_BIMODAL_HI,
    UNKNOWN
}
