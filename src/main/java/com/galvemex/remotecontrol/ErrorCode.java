package com.galvemex.remotecontrol;

/** Outcome of reading embedded contents. */
public enum ErrorCode {
    NONE,
    FILE_NOT_FOUND,
    FILE_READ_FAILED,
    ;
}
