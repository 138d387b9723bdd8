package com.galvemex.monitoring;

/** Makes timers for the monitoring core. */
public abstract class MOTimerFactory {
    public abstract MOTimer createTimer(double timeoutSeconds, boolean repeats, MOTimerObserver observer);
}
