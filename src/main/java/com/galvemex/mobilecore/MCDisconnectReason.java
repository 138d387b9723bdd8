package com.galvemex.mobilecore;

/** Why a connection ended. */
public enum MCDisconnectReason {
    REMOTE_TERMINATED,
    LOCAL_TERMINATED,
    OVERRULED
}
