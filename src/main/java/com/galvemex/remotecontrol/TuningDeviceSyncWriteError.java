package com.galvemex.remotecontrol;

/**
 * Enum of possible reasons for failure to store device preset from remote
 * control into device
 */
public enum TuningDeviceSyncWriteError {
    /**
     * This constant has no counterpart in TuningDeviceSyncReadError, and it shifts the write
     * enum's ordinals.
     */
    TOGGLE_FULL,
    COMMUNICATION_ERROR,
    SYNC_NOT_SUPPORTED
    ;
}
