package com.galvemex.mobilecore;

/** Receives the result of MCBridge.writeObjects; error is null on success. */
public interface MCWriteObjectCallback {
    void onObjectWrite(String deviceHandle, MCCommunicationFailure error);
}
