package com.galvemex.remotesupport.manager.connection;

import com.galvemex.remotesupport.common.dto.ConnectionStatus;

/**
 * Connection state and received data of the devices connected through a ConnectionManager.
 */
public interface ConnectionManagerListener {

    void didChangeConnectionStatus(ConnectionStatus connectionStatus);

    void didReceiveConnectionData(int deviceHandle, byte[] data);
}
