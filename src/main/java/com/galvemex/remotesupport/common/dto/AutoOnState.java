/*
 * Two final flags fixed at construction; they are independent, so one result can carry both an
 * error and isOn true.
 */
package com.galvemex.remotesupport.common.dto;

/**
 * Auto-on setting read from one hearing device.
 */
public class AutoOnState {

    private final boolean isOn;
    private final boolean hasError;

    public AutoOnState(boolean isOn, boolean hasError) {
        this.isOn = isOn;
        this.hasError = hasError;
    }

    public boolean isOn() {
        return isOn;
    }

    public boolean hasError() {
        return hasError;
    }
}
