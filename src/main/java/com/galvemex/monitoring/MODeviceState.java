package com.galvemex.monitoring;

/** Connection state of a monitored device, as the interactor reports it. */
public enum MODeviceState {
    CONNECTED,
    DISCONNECTED
}
