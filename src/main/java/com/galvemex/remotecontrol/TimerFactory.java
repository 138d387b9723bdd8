package com.galvemex.remotecontrol;

/** Creates timers for the core. */
public interface TimerFactory {
    Timer createTimer(double timeoutSeconds, boolean repeats, TimerObserver observer);
}
