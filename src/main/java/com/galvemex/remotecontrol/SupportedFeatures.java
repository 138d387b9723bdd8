package com.galvemex.remotecontrol;

/** Connected device supported features and settings */
final public class SupportedFeatures {
    /**
     * True if device supports exporting battery state of remote control,
     * false otherwise.
     */
    final boolean batteryState;

    /**
     * True if hearing device configuration indicates that the user is using a
     * Roger Microphone with its hearing system
     */
    final boolean roger;

    /**
     * True if device supports storing wireless statistics accumulated,
     * False otherwise.
     */
    final boolean accumulatedWirelessStatistics;

    final boolean fineTuning;

    /**
     * All four flags are final and set only here, so an instance never changes.
     */
    public SupportedFeatures(boolean batteryState,
                             boolean roger,
                             boolean accumulatedWirelessStatistics,
                             boolean fineTuning) {
        this.batteryState = batteryState;
        this.roger = roger;
        this.accumulatedWirelessStatistics = accumulatedWirelessStatistics;
        this.fineTuning = fineTuning;
    }

    /**
     * Returns whether exporting the battery state is supported, not the battery state itself.
     */
    public boolean getBatteryState() {
        return this.batteryState;
    }

    /**
     * Returns whether the configuration indicates a Roger Microphone is in use.
     */
    public boolean getRoger() {
        return this.roger;
    }

    /**
     * Returns whether storing accumulated wireless statistics is supported, not the statistics
     * themselves.
     */
    public boolean getAccumulatedWirelessStatistics() {
        return this.accumulatedWirelessStatistics;
    }

    public boolean getFineTuning() {
        return this.fineTuning;
    }

    @Override
    public String toString() {
        return "SupportedFeatures{" +
                "batteryState=" + this.batteryState +
                "," + "roger=" + this.roger +
                "," + "accumulatedWirelessStatistics=" + this.accumulatedWirelessStatistics +
                "," + "fineTuning=" + this.fineTuning +
        "}";
    }
}
