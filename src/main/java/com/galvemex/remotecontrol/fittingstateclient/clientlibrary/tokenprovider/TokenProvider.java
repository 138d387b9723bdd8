package com.galvemex.remotecontrol.fittingstateclient.clientlibrary.tokenprovider;

/** Provides the access token for the web requests; null if none could be had. */
public interface TokenProvider {
    String getToken();
}
