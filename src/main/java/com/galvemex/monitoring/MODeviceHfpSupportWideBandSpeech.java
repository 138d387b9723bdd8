/*
 * Couples a device serial number with its MOHfpSupportWideBandSpeech setting, both final and set
 * once. toString embeds the setting's own string, which shows its bandwidth flag and its error
 * flag, so a single log line covers the device and its state together.
 */
package com.galvemex.monitoring;

/** Wide-band speech setting of one device. */
public final class MODeviceHfpSupportWideBandSpeech {

    final String serialNumber;
    final MOHfpSupportWideBandSpeech hfpSupportWideBandSpeech;

    public MODeviceHfpSupportWideBandSpeech(String serialNumber, MOHfpSupportWideBandSpeech hfpSupportWideBandSpeech) {
        this.serialNumber = serialNumber;
        this.hfpSupportWideBandSpeech = hfpSupportWideBandSpeech;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public MOHfpSupportWideBandSpeech getHfpSupportWideBandSpeech() {
        return hfpSupportWideBandSpeech;
    }

    @Override
    public String toString() {
        return "MODeviceHfpSupportWideBandSpeech{" + "serialNumber=" + serialNumber + ",hfpSupportWideBandSpeech=" + hfpSupportWideBandSpeech + "}";
    }
}
