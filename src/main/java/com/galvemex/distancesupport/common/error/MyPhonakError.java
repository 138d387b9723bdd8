package com.galvemex.distancesupport.common.error;

import com.galvemex.remotesupport.common.error.RemoteSupportError;

/**
 * Error handed from the distance-support managers and models to their callers.
 */
public class MyPhonakError extends Exception {

    public MyPhonakError(String message) {
        super(message);
    }

    /**
     * Carries a remote-support error over, keeping its message and cause.
     */
    public MyPhonakError(RemoteSupportError error) {
        super(error.getErrorMsg(), error.getThrowable());
    }
}
