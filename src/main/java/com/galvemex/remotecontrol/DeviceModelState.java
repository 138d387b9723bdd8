package com.galvemex.remotecontrol;

/** State of the remote control model for one side. */
public enum DeviceModelState {
    NOT_READY,
    READY_FOR_NON_CONNECTED_OPERATIONS,
    READY,
    READY_AND_IN_SYNCH_WITH_HD,
    ;
}
