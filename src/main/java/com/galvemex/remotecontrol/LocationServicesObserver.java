package com.galvemex.remotecontrol;

/** Observer of the enabled state of the location services. */
public interface LocationServicesObserver {
    void onEnabledStateChanged(boolean enabled);
}
