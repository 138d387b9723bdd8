package com.galvemex.monitoring;

/** A running timer of the monitoring core. */
public abstract class MOTimer {
    public abstract void stop();
}
