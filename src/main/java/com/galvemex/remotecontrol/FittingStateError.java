package com.galvemex.remotecontrol;

/** Receives the error of a fitting state download. */
public interface FittingStateError {
    void setError(FittingStateErrorType type, String message);
}
