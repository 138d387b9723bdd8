package com.galvemex.remotecontrol.requiredinterface;

import com.galvemex.remotecontrol.fittingstateclient.fittingstateclient.FittingStateClientConfiguration;

/** Gives the remote control the settings of the fitting state web client. */
public interface WebApiClientAccess {
    FittingStateClientConfiguration getConfiguration();
}
