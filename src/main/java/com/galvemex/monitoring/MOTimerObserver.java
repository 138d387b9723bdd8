package com.galvemex.monitoring;

/** Given by the monitoring core to MOTimerFactory.createTimer; told each time the timer elapses. */
public abstract class MOTimerObserver {
    public abstract void onTick();
}
