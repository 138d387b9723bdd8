package com.galvemex.remotecontrol;

/** Downloads the fitting state of a hearing device. */
public interface FittingStateClient {
    byte[] getFittingState(String hiTypeVersion, String privateLabel, String mainBrand, byte[] fittingBlob, FittingStateError error);
}
