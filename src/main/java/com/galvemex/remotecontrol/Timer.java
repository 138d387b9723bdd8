package com.galvemex.remotecontrol;

/** A timer of the core. */
public interface Timer {
    void stop();
}
