/*
 * Immutable record filled entirely by its constructor and read through getters. Nothing is
 * validated, so reference fields may be null and the int fields take any value.
 */
package com.galvemex.remotesupport.common.dto;

/**
 * A paired hearing device as the pairing manager reports it. productId is "type;version".
 */
public class PairedDevice {

    private final String serialNumber;
    private final int binauralGroup;
    private final String bluetoothName;
    private final String productId;
    /**
     * This is a String, while ConnectionManager addresses devices by an int handle the caller
     * chooses and takes this string only in connect.
     */
    private final String pairedDeviceHandle;
    private final DeviceFittingSide side;
    private final int privateLabel;

    public PairedDevice(String serialNumber, int binauralGroup, String bluetoothName, String productId,
                        String pairedDeviceHandle, DeviceFittingSide side, int privateLabel) {
        this.serialNumber = serialNumber;
        this.binauralGroup = binauralGroup;
        this.bluetoothName = bluetoothName;
        this.productId = productId;
        this.pairedDeviceHandle = pairedDeviceHandle;
        this.side = side;
        this.privateLabel = privateLabel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getBinauralGroup() {
        return binauralGroup;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    /**
     * Returned as one string; splitting it into type and version is left to the callers.
     */
    public String getProductId() {
        return productId;
    }

    public String getPairedDeviceHandle() {
        return pairedDeviceHandle;
    }

    public DeviceFittingSide getSide() {
        return side;
    }

    public int getPrivateLabel() {
        return privateLabel;
    }
}
