package com.galvemex.remotecontrol;

/** Why an adjustment session stopped or could not start. */
public enum AdjustmentStoppedReason {
    USER_REQUEST_SUCCESS,
    USER_REQUEST,
    ACTIVE_PRESET_CHANGE,
    VC_VOLUME_CHANGE,
    CONNECTION_FAILURE,
    GENERIC_FAILURE,
    UNDEFINED,
    ;
}
