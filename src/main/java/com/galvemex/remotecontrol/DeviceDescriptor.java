/*
 * Immutable identity of a hearing device as the core receives it: brand, product, private label,
 * this device's and the contra serial number, binaural group, SAM version and fitting side. Every
 * field is final and set once in the constructor; toString lists them in declaration order.
 */
package com.galvemex.remotecontrol;

/** Identity of a hearing device as handed to the core. */
public final class DeviceDescriptor {
    /**
     * mainBrand and fittingSide are plain ints, not enums, so any value passes through unchecked.
     */
    final int mainBrand;
    final String productId;
    final DevicePrivateLabel privateLabel;
    /**
     * Neither serial number is checked for null or format.
     */
    final String serialNumber;
    final String contraSerialNumber;
    /**
     * A boxed Integer, so it may be null, unlike the int fields; check it before unboxing.
     */
    final Integer binauralGroupId;
    /**
     * Major and minor are kept apart, so 3.12 and 3.2 stay distinct as minor 12 and minor 2.
     */
    final int samMajorVersion;
    final int samMinorVersion;
    final int fittingSide;

    public DeviceDescriptor(int mainBrand, String productId, DevicePrivateLabel privateLabel, String serialNumber, String contraSerialNumber, Integer binauralGroupId, int samMajorVersion, int samMinorVersion, int fittingSide) {
        this.mainBrand = mainBrand;
        this.productId = productId;
        this.privateLabel = privateLabel;
        this.serialNumber = serialNumber;
        this.contraSerialNumber = contraSerialNumber;
        this.binauralGroupId = binauralGroupId;
        this.samMajorVersion = samMajorVersion;
        this.samMinorVersion = samMinorVersion;
        this.fittingSide = fittingSide;
    }

    public int getMainBrand() {
        return mainBrand;
    }

    public String getProductId() {
        return productId;
    }

    public DevicePrivateLabel getPrivateLabel() {
        return privateLabel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getContraSerialNumber() {
        return contraSerialNumber;
    }

    public Integer getBinauralGroupId() {
        return binauralGroupId;
    }

    public int getSamMajorVersion() {
        return samMajorVersion;
    }

    public int getSamMinorVersion() {
        return samMinorVersion;
    }

    public int getFittingSide() {
        return fittingSide;
    }

    @Override
    public String toString() {
        // Values are printed without quotes, so a null field shows as "null".
        return "DeviceDescriptor{" +
                "mainBrand=" + mainBrand +
                ",productId=" + productId +
                ",privateLabel=" + privateLabel +
                ",serialNumber=" + serialNumber +
                ",contraSerialNumber=" + contraSerialNumber +
                ",binauralGroupId=" + binauralGroupId +
                ",samMajorVersion=" + samMajorVersion +
                ",samMinorVersion=" + samMinorVersion +
                ",fittingSide=" + fittingSide +
        "}";
    }
}
