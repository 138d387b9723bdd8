package com.galvemex.remotesupport.model.conference;

import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.error.RemoteSupportError;

/**
 * Observer of the conference state; it does not start or stop the conference.
 */
public interface ConferenceObserver {

    boolean initializeConferenceState(GeneralState generalState);

    void conferenceStateDidChange(GeneralState generalState, RemoteSupportError error);
}
