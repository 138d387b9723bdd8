/*
 * Holds one boolean setting in the field adaptiveBandwidthEnabled beside an error flag; both are
 * final, set once by the constructor, and printed together by toString.
 */
package com.galvemex.monitoring;

/** Whether wide-band speech is used for hands-free calls. */
public final class MOHfpSupportWideBandSpeech {

    final boolean adaptiveBandwidthEnabled;
    final boolean hasError;

    public MOHfpSupportWideBandSpeech(boolean adaptiveBandwidthEnabled, boolean hasError) {
        this.adaptiveBandwidthEnabled = adaptiveBandwidthEnabled;
        this.hasError = hasError;
    }

    public boolean getAdaptiveBandwidthEnabled() {
        return adaptiveBandwidthEnabled;
    }

    public boolean getHasError() {
        return hasError;
    }

    @Override
    public String toString() {
        return "MOHfpSupportWideBandSpeech{" + "adaptiveBandwidthEnabled=" + adaptiveBandwidthEnabled + ",hasError=" + hasError + "}";
    }
}
