package com.galvemex.remotesupport.model.connection;

import com.galvemex.remotesupport.model.device.Device;

import java.util.List;

/**
 * Observer of Connection: the paired devices with their connection state.
 */
public interface ConnectionObserver {

    boolean initializeDevices(List<Device> devices);

    void didAddDevice(Device device);

    void didChangeDevice(Device device, String error);

    void didRemoveDevice(Device device);
}
