/*
 * Receives a room's state from the room model: initializeRoomState with the current values,
 * didChangeRoomState on changes with an error; token and room fields are null unless the state is
 * STARTED.
 */
package com.galvemex.remotesupport.model.room;

import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.dto.RoomType;
import com.galvemex.remotesupport.common.error.RemoteSupportError;

import java.util.HashMap;

public interface RoomObserver {
    boolean initializeRoomState(GeneralState generalState, String authToken, String roomId, RoomType roomType, Object payload, HashMap<String,String> info);
    void didChangeRoomState(final GeneralState roomState, final String authenticationToken, final String roomId, final RoomType roomType, final Object payload, final HashMap<String,String> info, RemoteSupportError remoteSupportError);
}
