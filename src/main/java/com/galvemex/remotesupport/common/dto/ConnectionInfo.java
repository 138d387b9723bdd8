/*
 * Keeps the last value of each connection detail in a mutable field. Every setter compares the new
 * value with the stored one, stores the new value whether or not it differs, and returns the
 * comparison. The getters return what was stored. Before any setter runs, the fields hold Java
 * defaults: a null type, zero strength and battery, and every flag false.
 */
package com.galvemex.remotesupport.common.dto;

import java.util.Objects;

/**
 * Connection details sent to the care professional. Each setter returns whether the value
 * changed, so the caller sends only changes.
 */
public class ConnectionInfo {

    private String connectionType;
    private double connectionStrength;
    private double batteryStatus;
    private boolean isAppInBackground;
    private boolean isVideoMuted;
    private boolean isAudioMuted;

    public boolean setConnectionType(String connectionType) {
        // Objects.equals treats two nulls as equal, so setting a null type on a fresh instance
        // reports no change.
        boolean changed = !Objects.equals(this.connectionType, connectionType);
        this.connectionType = connectionType;
        return changed;
    }

    public boolean setConnectionStrength(double connectionStrength) {
        // The doubles are compared with !=, so setting NaN reports a change every time, while 0.0
        // and -0.0 count as equal.
        boolean changed = this.connectionStrength != connectionStrength;
        this.connectionStrength = connectionStrength;
        return changed;
    }

    public boolean setBatteryStatus(double batteryStatus) {
        boolean changed = this.batteryStatus != batteryStatus;
        this.batteryStatus = batteryStatus;
        return changed;
    }

    public boolean setIsAppInBackground(boolean isAppInBackground) {
        boolean changed = this.isAppInBackground != isAppInBackground;
        this.isAppInBackground = isAppInBackground;
        return changed;
    }

    public boolean setIsVideoMuted(boolean isVideoMuted) {
        boolean changed = this.isVideoMuted != isVideoMuted;
        this.isVideoMuted = isVideoMuted;
        return changed;
    }

    public boolean setIsAudioMuted(boolean isAudioMuted) {
        boolean changed = this.isAudioMuted != isAudioMuted;
        this.isAudioMuted = isAudioMuted;
        return changed;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public double getConnectionStrength() {
        return connectionStrength;
    }

    public double getBatteryStatus() {
        return batteryStatus;
    }

    public boolean isAppInBackground() {
        return isAppInBackground;
    }

    public boolean isVideoMuted() {
        return isVideoMuted;
    }

    public boolean isAudioMuted() {
        return isAudioMuted;
    }
}
