package com.galvemex.mobilecore;

import java.util.ArrayList;

/** Receives the result of MCBridge.readObjects; error is null on success. */
public interface MCReadObjectCallback {
    void onObjectRead(String deviceHandle, ArrayList<MCObjectResponse> responses, MCCommunicationFailure error);
}
