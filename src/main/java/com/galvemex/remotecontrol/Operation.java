package com.galvemex.remotecontrol;

/** An operation the core hands to a dispatcher. */
public interface Operation {
    void execute();
}
