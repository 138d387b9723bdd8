package com.galvemex.mobilecore;

/** Receives the result of MCBridge.readFile; data is never null, error is null on success. */
public interface MCReadFileCallback {
    void onFileRead(String deviceHandle, String fileName, byte[] data, MCCommunicationFailure error);
}
