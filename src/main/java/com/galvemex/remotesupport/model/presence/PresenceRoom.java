package com.galvemex.remotesupport.model.presence;

import com.galvemex.remotesupport.common.dto.RoomType;

import java.util.HashMap;

/**
 * Represents room in PresenceManager with status data
 */
public class PresenceRoom {

    /**
     * Class TAG for logging.
     */
    private static final String TAG = PresenceRoom.class.getSimpleName();

    /**
     * Local entered this room
     */
    private boolean localHasEntered;
    /**
     * Remote entered this room
     */
    private boolean remoteHasEntered;

    /**
     * Room status payload
     */
    private Object payload;

    /**
     * Room status connection info dictionary
     */
    private HashMap<String, String> info;

    /**
     * Fixed when the room is entered; updatePresenceRoom carries it into every replacement.
     */
    private RoomType roomType;

    /**
     * Constructor
     *
     * @param localHasEntered  Local entered this room
     * @param remoteHasEntered Remote entered this room
     * @param payload Room status payload
     * @param info Room status connection info dictionary
     * @param roomType Room type
     */
    public PresenceRoom(final boolean localHasEntered, final boolean remoteHasEntered, final Object payload, final HashMap<String, String> info, RoomType roomType) {
        // Nothing in this class reassigns the fields after construction, so Presence replaces
        // entries rather than editing them.
        this.localHasEntered = localHasEntered;
        this.remoteHasEntered = remoteHasEntered;
        this.payload = payload;
        // The info map is stored by reference, so later changes to the caller's map appear in the
        // copies returned by getInfo.
        this.info = info;
        this.roomType = roomType;
    }

    /**
     * Returns if local entered this room
     *
     * @return true when local entered this room
     */
    public boolean hasLocalEntered() {
        return this.localHasEntered;
    }

    /**
     * Returns if remote entered this room
     *
     * @return true when remote entered this room
     */
    public boolean hasRemoteEntered() {
        return this.remoteHasEntered;
    }

    /**
     * Returns room payload
     *
     * @return room payload
     */
    public Object getPayload() {
        // The payload is returned as is, not copied.
        return this.payload;
    }
    /**
     * Get PresenceRoom type
     *
     * @return roomType
     */
    public RoomType getRoomType() {
        return this.roomType;
    }


    /**
     * Get a copy of the PresenceRoom info dictionary
     *
     * @return room info dictionary
     */
    public HashMap<String, String> getInfo() {
        // Returns a shallow copy so callers cannot change the stored map. A null map stays null.
        return this.info != null ? (HashMap<String,String>)this.info.clone() : this.info;
    }
}
