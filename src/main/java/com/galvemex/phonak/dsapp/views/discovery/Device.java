package com.galvemex.phonak.dsapp.views.discovery;

import com.galvemex.remotesupport.model.scan.ScannedDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A discovered hearing system as the discovery list shows it: the scanned aids of one binaural
 * group (one or two sides).
 */
public class Device {

    private final int binauralGroupId;
    private final List<ScannedDevice> scannedDevices = new ArrayList<>();

    public Device(int binauralGroupId) {
        this.binauralGroupId = binauralGroupId;
    }

    public int getBinauralGroupId() {
        return binauralGroupId;
    }

    /** Adds the aid, replacing an earlier one with the same serial number. */
    public void add(ScannedDevice scannedDevice) {
        remove(scannedDevice.getSerialNumber());
        scannedDevices.add(scannedDevice);
    }

    public void remove(String serialNumber) {
        for (int i = scannedDevices.size() - 1; i >= 0; i--) {
            if (scannedDevices.get(i).getSerialNumber().equals(serialNumber)) {
                scannedDevices.remove(i);
            }
        }
    }

    public List<ScannedDevice> getScannedDevices() {
        return scannedDevices;
    }

    public String getName() {
        return scannedDevices.isEmpty() ? "" : scannedDevices.get(0).getBluetoothName();
    }
}
