package com.galvemex.remotesupport.manager.fitting;

import com.galvemex.remotesupport.common.dto.ConnectionStatus;
import com.galvemex.remotesupport.common.dto.PairedDevice;
import com.galvemex.remotesupport.common.dto.RoomType;

import java.util.List;

/**
 * Link to the care professional's fitting software, which drives the hearing devices remotely
 * (connect, send, reboot, disconnect by device handle). State and commands reach every
 * FittingListener added.
 */
public interface FittingManager {

    void addListener(FittingListener listener);

    /**
     * @param callInvitationParameters the call invitation of the room (its payload)
     */
    void start(Object callInvitationParameters, RoomType roomType);

    void stop();

    void sendPairedDevices(List<PairedDevice> pairedDevices);

    void sendConnectionStatus(ConnectionStatus connectionStatus);

    void sendConnectionData(int deviceHandle, byte[] data);
}
