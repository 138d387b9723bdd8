/*
 * Two final flags fixed at construction; they are independent, so hasError being true does not
 * clear adaptiveBandwidthEnabled, and callers decide which one wins.
 */
package com.galvemex.remotesupport.common.dto;

/**
 * Wide band speech setting (HFP) read from one hearing device.
 */
public class HfpSupportWideBandSpeech {

    private final boolean adaptiveBandwidthEnabled;
    private final boolean hasError;

    public HfpSupportWideBandSpeech(boolean adaptiveBandwidthEnabled, boolean hasError) {
        this.adaptiveBandwidthEnabled = adaptiveBandwidthEnabled;
        this.hasError = hasError;
    }

    public boolean isAdaptiveBandwidthEnabled() {
        return adaptiveBandwidthEnabled;
    }

    public boolean hasError() {
        return hasError;
    }
}
