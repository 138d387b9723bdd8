/*
 * Carries a device's auto-on flag beside a hasError flag, the same value-plus-error shape as the
 * battery, JSON, sequence-number and rendezvous holders in this package.
 */
package com.galvemex.monitoring;

/** Whether the device switches on by itself. */
public final class MOAutoonstate {

    final boolean autoOnState;
    final boolean hasError;

    public MOAutoonstate(boolean autoOnState, boolean hasError) {
        this.autoOnState = autoOnState;
        this.hasError = hasError;
    }

    public boolean getAutoOnState() {
        return autoOnState;
    }

    public boolean getHasError() {
        return hasError;
    }

    @Override
    public String toString() {
        return "MOAutoonstate{" + "autoOnState=" + autoOnState + ",hasError=" + hasError + "}";
    }
}
