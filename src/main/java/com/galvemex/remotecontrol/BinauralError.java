/*
 * Immutable holder of an operation's errors: one not tied to a side, plus one each for left and
 * right. All three are stored as given, and toString prints them all.
 */
package com.galvemex.remotecontrol;

/** Either a side independent error or errors per side. */
public final class BinauralError {
    final RemoteControlError sideIndependentError;
    final RemoteControlError leftError;
    final RemoteControlError rightError;

    public BinauralError(RemoteControlError sideIndependentError, RemoteControlError leftError, RemoteControlError rightError) {
        this.sideIndependentError = sideIndependentError;
        this.leftError = leftError;
        this.rightError = rightError;
    }

    /**
     * May be null. Nothing here stops this error and the per side errors from being set together,
     * so callers should check each field.
     */
    public RemoteControlError getSideIndependentError() {
        return sideIndependentError;
    }

    public RemoteControlError getLeftError() {
        return leftError;
    }

    public RemoteControlError getRightError() {
        return rightError;
    }

    @Override
    public String toString() {
        return "BinauralError{" +
                "sideIndependentError=" + sideIndependentError +
                ",leftError=" + leftError +
                ",rightError=" + rightError +
        "}";
    }
}
