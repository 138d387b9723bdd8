package com.galvemex.remotecontrol;

/** Why a persistent storage access failed. */
public enum PersistentStorageErrorType {
    KEY_NOT_FOUND,
    DEVICE_ACCESS_FAILED,
    ;
}
