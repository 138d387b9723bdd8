package com.galvemex.remotecontrol;

/** A yes/no answer that may be unknown. */
public enum Tristate {
    FALSE,
    TRUE,
    UNDEFINED,
    ;
}
