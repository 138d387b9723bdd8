package com.galvemex.monitoring;

/** Action of a double tap. */
public enum MODoubleTapControlAction {
    NONE,
    STREAMPAUSERESUME,
    VOICEASSISTANT
}
