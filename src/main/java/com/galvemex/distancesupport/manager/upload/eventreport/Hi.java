/*
 * A plain mutable bean that Jackson maps to and from JSON, with each field read and written under
 * a capitalised key. The @JsonProperty names on the getters and setters set those keys. There is
 * no validation and no logic: each setter stores what it is given, and each getter returns the
 * stored value unchanged.
 */
package com.galvemex.distancesupport.manager.upload.eventreport;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Hi {

    private String batteryType;
    /**
     * The getter returns this same array reference, so a caller who changes its elements changes
     * this object.
     */
    private String[] deviceOptions;
    private String deviceType;
    private Side fittingSide;
    private String hardwarePlatform;
    private HiVersion hiVersion;
    private String mainBrand;
    private String priceLevel;
    /**
     * This is a primitive long, so when "PrivateLabel" is absent the value stays 0 and cannot be
     * null.
     */
    private long privateLabel;
    private String productName;
    private String serialNumber;

    /**
     * Jackson needs this no-argument constructor when it builds an instance during
     * deserialization.
     */
    public Hi() {}

    /**
     * The same key sits on both the getter and the setter, so writing and reading use
     * "BatteryType". If only one of them were renamed, a round trip would lose the value.
     */
    @JsonProperty("BatteryType")
    public String getBatteryType() {
        return batteryType;
    }

    @JsonProperty("BatteryType")
    public void setBatteryType(String batteryType) {
        this.batteryType = batteryType;
    }

    @JsonProperty("DeviceOptions")
    public String[] getDeviceOptions() {
        return deviceOptions;
    }

    @JsonProperty("DeviceOptions")
    public void setDeviceOptions(String[] deviceOptions) {
        this.deviceOptions = deviceOptions;
    }

    @JsonProperty("DeviceType")
    public String getDeviceType() {
        return deviceType;
    }

    @JsonProperty("DeviceType")
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Jackson maps the nested Side and HiVersion values through their own mapping, under these
     * keys.
     */
    @JsonProperty("FittingSide")
    public Side getFittingSide() {
        return fittingSide;
    }

    @JsonProperty("FittingSide")
    public void setFittingSide(Side fittingSide) {
        this.fittingSide = fittingSide;
    }

    @JsonProperty("HardwarePlatform")
    public String getHardwarePlatform() {
        return hardwarePlatform;
    }

    @JsonProperty("HardwarePlatform")
    public void setHardwarePlatform(String hardwarePlatform) {
        this.hardwarePlatform = hardwarePlatform;
    }

    @JsonProperty("HiVersion")
    public HiVersion getHiVersion() {
        return hiVersion;
    }

    @JsonProperty("HiVersion")
    public void setHiVersion(HiVersion hiVersion) {
        this.hiVersion = hiVersion;
    }

    @JsonProperty("MainBrand")
    public String getMainBrand() {
        return mainBrand;
    }

    @JsonProperty("MainBrand")
    public void setMainBrand(String mainBrand) {
        this.mainBrand = mainBrand;
    }

    @JsonProperty("PriceLevel")
    public String getPriceLevel() {
        return priceLevel;
    }

    @JsonProperty("PriceLevel")
    public void setPriceLevel(String priceLevel) {
        this.priceLevel = priceLevel;
    }

    @JsonProperty("PrivateLabel")
    public long getPrivateLabel() {
        return privateLabel;
    }

    @JsonProperty("PrivateLabel")
    public void setPrivateLabel(long privateLabel) {
        this.privateLabel = privateLabel;
    }

    @JsonProperty("ProductName")
    public String getProductName() {
        return productName;
    }

    @JsonProperty("ProductName")
    public void setProductName(String productName) {
        this.productName = productName;
    }

    @JsonProperty("SerialNumber")
    public String getSerialNumber() {
        return serialNumber;
    }

    @JsonProperty("SerialNumber")
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

}
