package com.galvemex.remotecontrol;

/** Delete status of a preset. */
public enum PresetDeleteStatus {
    DELETABLE,
    ;
}
