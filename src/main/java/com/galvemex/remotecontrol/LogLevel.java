package com.galvemex.remotecontrol;

/** Level of a platform log entry. */
public enum LogLevel {
    DEBUGGING,
    ERROR,
    WARNING,
    INFO,
    VERBOSE,
    ;
}
