package com.galvemex.remotesupport.common.dto;

/**
 * Connection state of the hearing device behind a device handle; error is null unless the
 * connection failed.
 */
public class ConnectionStatus {

    public enum State {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }

    private final int deviceHandle;
    private final State state;
    private final String error;

    public ConnectionStatus(int deviceHandle, State state, String error) {
        this.deviceHandle = deviceHandle;
        this.state = state;
        this.error = error;
    }

    public int getDeviceHandle() {
        return deviceHandle;
    }

    public State getState() {
        return state;
    }

    public String getError() {
        return error;
    }
}
