package com.galvemex.remotesupport.model.conference;

import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.error.RemoteSupportError;

/**
 * The one party that drives a Conference: binding it with a view starts the conference,
 * unbinding stops it.
 */
public interface ConferenceDelegate {

    boolean initializeConferenceState(GeneralState generalState);

    void conferenceStateDidChange(GeneralState generalState, RemoteSupportError error);
}
