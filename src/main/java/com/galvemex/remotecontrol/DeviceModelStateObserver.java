package com.galvemex.remotecontrol;

/** Observer of the model state of the remote control. */
public interface DeviceModelStateObserver {
    void onDeviceModelStateChanged(BinauralDeviceModelState state, SupportedFeatures supportedFeatures, DeviceInfo deviceInfo);
}
