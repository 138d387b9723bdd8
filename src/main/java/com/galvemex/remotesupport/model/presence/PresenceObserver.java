package com.galvemex.remotesupport.model.presence;

import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.error.RemoteSupportError;

import java.util.Map;

/**
 * Observer of Presence: its state (token and rooms only when STARTED) and each room change.
 */
public interface PresenceObserver {

    boolean initializePresenceState(GeneralState generalState, String authToken, Map<String, PresenceRoom> presenceRooms);

    void didChangePresenceState(GeneralState generalState, String authToken, RemoteSupportError error);

    void didChangePresenceRoom(String roomId, PresenceRoom presenceRoom, RemoteSupportError error);

    void messageOnRoomReceived(String message, RemoteSupportError error);
}
