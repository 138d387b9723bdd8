package com.galvemex.remotecontrol;

/**
 * Enum of possible reasons for failure to read device preset from device
 * into remote control
 */
public enum TuningDeviceSyncReadError {
    /**
     * The same names appear in TuningDeviceSyncWriteError with other ordinals: COMMUNICATION_ERROR
     * is 0 here and 1 there, so compare by name.
     */
    COMMUNICATION_ERROR,
    BINAURAL_MISMATCH_ERROR,
    EXISTING_PRESETS_ERROR,
    SYNC_NOT_SUPPORTED
    ;
}
