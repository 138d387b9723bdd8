/*
 * Holds the identity of one paired hearing device, fixed at construction, plus a mutable
 * connection state that starts DISCONNECTED. It can be built from its fields or from a
 * PairedDevice, whose product id is split into type and version and whose side becomes a Position.
 * clone() gives a field-by-field copy whose state can change without touching the original, which
 * lets holders hand out copies.
 */
package com.galvemex.remotesupport.model.device;

import com.galvemex.remotesupport.common.dto.DeviceFittingSide;
import com.galvemex.remotesupport.common.dto.PairedDevice;

/**
 * A paired hearing device with its connection state. The state starts DISCONNECTED and is changed
 * by Connection.
 */
public class Device implements Cloneable {

    public enum Position {
        LEFT, RIGHT
    }

    public enum State {
        CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
    }

    public enum FittingType {
        UNKNOWN, DEFAULT, CUSTOMER, LOCKED
    }

    public enum Distributor {
        NONE,
        PHONAK,
        UNITRON,
        KIND,
        LAPPERRE,
        NHS,
        QUEBEC,
        SPECSAVER,
        VIA,
        LAPPERREBRAND,
        UNITRONGENERICPL,
        COSTCO,
        ARGOSYBRAND,
        ISTOK,
        BALANCE,
        VA,
        AUDIONOVA,
        ADVANCEDBIONICS,
        AMPLIFON
    }

    public enum HearingSystemType {
        UNKNOWN, BIMODAL
    }

    public enum Compatibility {
        NOT_WHITELISTED, SUPPORTED, NOT_SUPPORTED_FSW_DISTRIBUTOR, NOT_SUPPORTED_HEARING_TYPE
    }

    private final String serialNumber;
    private final int binauralGroupId;
    private final String bluetoothName;
    private final String type;
    private final String version;
    private final int privateLabel;
    private final Position position;
    private final String serializedPairedDeviceHandle;
    /**
     * The only mutable field; a clone gets its own copy of it.
     */
    private State state = State.DISCONNECTED;

    public Device(String serialNumber, int binauralGroupId, String bluetoothName, String type, String version,
                  int privateLabel, Position position, String serializedPairedDeviceHandle) {
        this.serialNumber = serialNumber;
        this.binauralGroupId = binauralGroupId;
        this.bluetoothName = bluetoothName;
        this.type = type;
        this.version = version;
        this.privateLabel = privateLabel;
        this.position = position;
        this.serializedPairedDeviceHandle = serializedPairedDeviceHandle;
    }

    /**
     * The product id "type;version" gives type and version; a product id without ";" gives an
     * empty version.
     */
    public Device(PairedDevice pairedDevice) {
        // Product id "X;1.2" gives type "X" and version "1.2", "X" gives version "", and with the
        // split limit of 2, "X;1;2" gives version "1;2"; a null product id throws
        // NullPointerException. Any side but LEFT, null included, becomes RIGHT.
        this(pairedDevice.getSerialNumber(),
                pairedDevice.getBinauralGroup(),
                pairedDevice.getBluetoothName(),
                pairedDevice.getProductId().split(";", 2)[0],
                pairedDevice.getProductId().contains(";") ? pairedDevice.getProductId().split(";", 2)[1] : "",
                pairedDevice.getPrivateLabel(),
                pairedDevice.getSide() == DeviceFittingSide.LEFT ? Position.LEFT : Position.RIGHT,
                pairedDevice.getPairedDeviceHandle());
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getBinauralGroupId() {
        return binauralGroupId;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public int getPrivateLabel() {
        return privateLabel;
    }

    public Position getPosition() {
        return position;
    }

    public String getSerializedPairedDeviceHandle() {
        return serializedPairedDeviceHandle;
    }

    public State getState() {
        return state;
    }

    /**
     * Changes only this instance; clones taken earlier keep their old state.
     */
    public void setState(State state) {
        this.state = state;
    }

    @Override
    public Device clone() {
        // Shallow copy: each field is a String, int or enum, so the copy shares nothing mutable.
        // Cloneable is implemented, so the AssertionError branch is not reached.
        try {
            return (Device) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Leaves out binauralGroupId, bluetoothName and the paired device handle.
        return "Device{serialNumber='" + serialNumber + "', type='" + type + "', version='" + version
                + "', privateLabel=" + privateLabel + ", position=" + position + ", state=" + state + "}";
    }
}
