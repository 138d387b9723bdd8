package com.galvemex.remotesupport.common.dto;

/**
 * Action a double tap on the hearing device starts.
 */
public enum DoubleTapControlAction {
    NONE,
    STREAMPAUSERESUME,
    VOICEASSISTANT
}
