/*
 * Immutable event for one presence room change: which room, entered or left, whether it concerns
 * the remote side, an optional error and extra data. The constructor keeps the payload and info
 * references it is given. getInfo returns that same HashMap, so a caller that modifies the map
 * also changes what later readers of this object see.
 */
package com.galvemex.remotesupport.common.dto;

import com.galvemex.remotesupport.common.error.RemoteSupportError;

import java.util.HashMap;

/**
 * A change of one side (local or remote) of a presence room. A remote entry carries the call
 * invitation as payload and the care professional's info.
 */
public class PresenceRoomStatus {

    public enum PresenceRoomState {
        ENTERED,
        LEFT
    }

    private final String roomId;
    private final PresenceRoomState presenceRoomState;
    private final boolean isRemote;
    private final RemoteSupportError error;
    /**
     * Typed as Object. ConferenceManagerDS.start turns its invitation argument into text with
     * String.valueOf and parses that text as JSON, so a payload handed to it must print as a JSON
     * object.
     */
    private final Object payload;
    private final HashMap<String, String> info;

    public PresenceRoomStatus(String roomId, PresenceRoomState presenceRoomState, boolean isRemote,
                              RemoteSupportError error, Object payload, HashMap<String, String> info) {
        this.roomId = roomId;
        this.presenceRoomState = presenceRoomState;
        this.isRemote = isRemote;
        this.error = error;
        this.payload = payload;
        this.info = info;
    }

    public String getRoomId() {
        return roomId;
    }

    public PresenceRoomState getPresenceRoomState() {
        return presenceRoomState;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public RemoteSupportError getError() {
        return error;
    }

    public Object getPayload() {
        return payload;
    }

    public HashMap<String, String> getInfo() {
        return info;
    }
}
