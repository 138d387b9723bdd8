/*
 * Immutable record describing one monitored device. It is filled once through the constructor and
 * read through getters or, within com.galvemex.monitoring, directly through its package-private
 * final fields. It is the argument of MOBridge.addDevice. Equality is Object's identity
 * comparison, since equals and hashCode are not overridden.
 */
package com.galvemex.monitoring;

public final class MODevice {

    final int mainBrand;
    final String hiType;
    final String hiVersion;
    final String serialNr;
    final String hiLabel;
    final int privateLabel;
    /**
     * The String fields have no null checks, so any of them may be null.
     */
    final String contraSerialNr;
    /**
     * The only boxed field, so it may hold null while every other numeric field always holds a
     * value. getBinauralGroupId returns that null as it is.
     */
    final Integer binauralGroupId;
    final int samMajorVersion;
    final int samMinorVersion;
    final int side;

    public MODevice(
            int mainBrand,
            String hiType,
            String hiVersion,
            String serialNr,
            String hiLabel,
            int privateLabel,
            String contraSerialNr,
            Integer binauralGroupId,
            int samMajorVersion,
            int samMinorVersion,
            int side) {
        this.mainBrand = mainBrand;
        this.hiType = hiType;
        this.hiVersion = hiVersion;
        this.serialNr = serialNr;
        this.hiLabel = hiLabel;
        this.privateLabel = privateLabel;
        this.contraSerialNr = contraSerialNr;
        this.binauralGroupId = binauralGroupId;
        this.samMajorVersion = samMajorVersion;
        this.samMinorVersion = samMinorVersion;
        this.side = side;
    }

    public int getMainBrand() {
        return mainBrand;
    }

    public String getHiType() {
        return hiType;
    }

    public String getHiVersion() {
        return hiVersion;
    }

    public String getSerialNr() {
        return serialNr;
    }

    public String getHiLabel() {
        return hiLabel;
    }

    public int getPrivateLabel() {
        return privateLabel;
    }

    public String getContraSerialNr() {
        return contraSerialNr;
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

    public int getSide() {
        return side;
    }

    @Override
    public String toString() {
        // Null fields print as the text null. For example, a device with binauralGroupId null and
        // side 1 yields ...,binauralGroupId=null,...,side=1}.
        return "MODevice{" +
                "mainBrand=" + mainBrand +
                ",hiType=" + hiType +
                ",hiVersion=" + hiVersion +
                ",serialNr=" + serialNr +
                ",hiLabel=" + hiLabel +
                ",privateLabel=" + privateLabel +
                ",contraSerialNr=" + contraSerialNr +
                ",binauralGroupId=" + binauralGroupId +
                ",samMajorVersion=" + samMajorVersion +
                ",samMinorVersion=" + samMinorVersion +
                ",side=" + side +
                "}";
    }
}
