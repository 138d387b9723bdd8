package com.galvemex.remotecontrol;

/** Told when a timer of the core fires. */
public interface TimerObserver {
    void onTick();
}
