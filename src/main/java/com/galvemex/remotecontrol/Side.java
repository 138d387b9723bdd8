package com.galvemex.remotecontrol;

/** Side of a hearing device. */
public enum Side {
    LEFT,
    RIGHT,
    ;
}
