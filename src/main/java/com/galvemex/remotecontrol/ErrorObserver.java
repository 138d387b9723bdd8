package com.galvemex.remotecontrol;

/** Observer of device errors. */
public interface ErrorObserver {
    void deviceErrorChanged(BinauralError error);
}
