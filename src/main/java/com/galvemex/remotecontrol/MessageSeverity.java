package com.galvemex.remotecontrol;

/** Severity of a log message of the core. */
public enum MessageSeverity {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    ;
}
