package com.galvemex.remotecontrol;

/** Receives the error of a persistent storage access. */
public interface PersistentStorageError {
    void setError(PersistentStorageErrorType type, String message);
}
