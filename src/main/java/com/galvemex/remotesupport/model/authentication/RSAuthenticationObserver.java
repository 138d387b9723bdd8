package com.galvemex.remotesupport.model.authentication;

import com.galvemex.remotesupport.common.error.RemoteSupportError;

/**
 * Observer of RSAuthentication. The token is null in every state but STARTED.
 */
public interface RSAuthenticationObserver {

    boolean initializeAuthenticationState(RSAuthenticationState state, String token);

    void didChangeAuthenticationState(RSAuthenticationState state, String token, RemoteSupportError error);
}
