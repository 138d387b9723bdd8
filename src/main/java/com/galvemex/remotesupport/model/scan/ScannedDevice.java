/*
 * Holds one scanned device as it was built in Scan.didAddDevice: identity and radio name, type and
 * version, brand data, and the Device enums it was mapped to. The constructor stores each argument
 * as given. No field is changed after that, and there are only getters and toString.
 */
package com.galvemex.remotesupport.model.scan;

import com.galvemex.remotesupport.model.device.Device;

/**
 * Scanned device messaged model class
 */

public class ScannedDevice {

    private String serialNumber;
    private int binauralGroupId;
    private String bluetoothName;
    private String type;
    private String version;
    private Device.Position position;
    private Device.FittingType fittingType;
    private int mainBrand;
    private int privateLabel;
    private Device.Distributor distributor;
    /**
     * Holds a Device.Compatibility value rather than a boolean. It can be SUPPORTED,
     * NOT_WHITELISTED or one of the NOT_SUPPORTED reasons chosen in Scan.
     */
    private Device.Compatibility isCompatible;
    private Device.HearingSystemType hearingSystemType;

    public ScannedDevice(String serialNumber, int binauralGroupId,String bluetoothName, String type, String version, Device.Position position,
                         Device.FittingType fittingType, int mainBrand, int privateLabel, Device.Distributor distributor, Device.Compatibility isCompatible, Device.HearingSystemType hearingSystemType) {

        this.serialNumber = serialNumber;
        this.binauralGroupId = binauralGroupId;
        this.bluetoothName = bluetoothName;
        this.type = type;
        this.version = version;
        this.position = position;
        this.fittingType = fittingType;
        this.mainBrand = mainBrand;
        this.privateLabel = privateLabel;
        this.distributor = distributor;
        this.isCompatible = isCompatible;
        this.hearingSystemType = hearingSystemType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getBinauralGroupId() { return binauralGroupId; }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public Device.Position getPosition() {
        return position;
    }

    public Device.FittingType getFittingType() {
        return fittingType;
    }

    public int getMainBrand() {
        return mainBrand;
    }

    public int getPrivateLabel() {
        return privateLabel;
    }

    public Device.Distributor getDistributor() {
        return distributor;
    }

    /**
     * Returns the stored compatibility value, so callers must compare it against SUPPORTED rather
     * than treat it as true or false.
     */
    public Device.Compatibility isCompatible() {
        return isCompatible;
    }

    public Device.HearingSystemType getHearingSystemType() {
        return hearingSystemType;
    }

    @Override
    public String toString() {
        return "ScannedDevice{" +
                "serialNumber='" + serialNumber + '\'' +
                ", binauralGroupId='" + binauralGroupId + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", type='" + type + '\'' +
                ", version='" + version + '\'' +
                ", position='" + position + '\'' +
                ", fittingType='" + fittingType + '\'' +
                ", mainBrand='" + mainBrand + '\'' +
                ", privateLabel='" + privateLabel + '\'' +
                ", distributor='" + distributor + '\'' +
                ", isCompatible='" + isCompatible + '\'' +
                ", hearingSystemType='" + hearingSystemType + '\'' +
                '}';
    }
}
