package com.galvemex.mobilecore;

/** Receives the result of MCBridge.writeFile; error is null on success. */
public interface MCWriteFileCallback {
    void onFileWrite(String deviceHandle, String fileName, MCCommunicationFailure error);
}
