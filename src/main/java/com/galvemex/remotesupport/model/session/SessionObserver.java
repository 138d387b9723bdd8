package com.galvemex.remotesupport.model.session;

import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;

/**
 * Observer of Session: the fitting session state and an unexpected device loss.
 */
public interface SessionObserver {

    boolean initializeSession(GeneralState generalState);

    void didChangeSession(GeneralState generalState, String error);

    void didDisconnectDevice();
}
