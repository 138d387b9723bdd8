package com.galvemex.remotesupport.manager.presence;

import com.galvemex.remotesupport.common.dto.ConnectionInfo;
import com.galvemex.remotesupport.common.dto.RoomType;

import java.util.Map;

/**
 * Controls presence for client rooms. Nothing is returned, so events and results reach the
 * PresenceListener given to addListener. Rooms are addressed by a clientId together with a
 * RoomType.
 */
public interface PresenceManager {

    /**
     * Add presence listener for asynchron notifications
     * @param presenceListener presence listener implementaion
     */
    void addListener(PresenceListener presenceListener);

    /**
     * start presence for the given room collection
     * @param options startup options
     * @param fittingDataDirectory fitting data directory
     */

    void start(Map<String, Object> options, String fittingDataDirectory);

    /**
     * This method stops the presence notifier
     */
    void stop();

    /**
     * This method sends the proper ConnectionInfo via Edge to the Client Application
     */
    void sendConnectionInfo(ConnectionInfo connectionInfo, String clientId, RoomType roomType);

    /**
     * Enter the room with the given clientId
     * @param clientId fitter client ID
     * @param roomType room type to be entered
     */
    void enterRoom(String clientId, RoomType roomType);

    /**
     * Leave the room with the given clientId
     * @param clientId fitter Client ID
     * @param roomType room type to be left
     */
    void leaveRoom(String clientId, RoomType roomType);
}
