package com.galvemex.remotesupport.model.authentication;

/**
 * State of the remote support authentication; only STARTED carries a token.
 */
public enum RSAuthenticationState {
    STARTING,
    STARTED,
    STOPPING,
    STOPPED
}
