package com.galvemex.remotecontrol;

/** Observer of preset kit synchronization with the connected devices. */
public interface PersistencyObserver {
    void onSynchronizeFromConnectedDevices(TuningDeviceSyncReadError error);
    void onSynchronizeToConnectedDevices(TuningDeviceSyncWriteError error);
    void onResetAllPresetsFromConnectedDevices(TuningDeviceSyncWriteError error);
}
