package com.galvemex.remotecontrol;

/** Creates fitting state clients for the core. */
public interface FittingStateClientFactory {
    FittingStateClient createFittingStateClient();
}
