/*
 * Gets the RemoteSupportStatus once on registration, answering with a boolean, then each later
 * status change together with an error.
 */
package com.galvemex.remotesupport.model.remotesupport;

import com.galvemex.remotesupport.common.error.RemoteSupportError;

/**
 * Observer of RemoteSupportService.
 */
public interface RemoteSupportObserver {

    boolean initializeRemoteSupportStatus(RemoteSupportStatus status);

    void didChangeRemoteSupportStatus(RemoteSupportStatus status, RemoteSupportError error);
}
