package com.galvemex.remotecontrol;

/** Save status of a preset. */
public enum PresetSaveStatus {
    SAVEABLE,
    ;
}
