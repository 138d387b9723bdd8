/*
 * Pairs an int percentage with an error flag; the value is not range-checked, so numbers outside 0
 * to 100 are kept unchanged.
 */
package com.galvemex.monitoring;

/** Battery charge in percent. */
public final class MOBatterystate {

    final int percentage;
    final boolean hasError;

    public MOBatterystate(int percentage, boolean hasError) {
        this.percentage = percentage;
        this.hasError = hasError;
    }

    public int getPercentage() {
        return percentage;
    }

    public boolean getHasError() {
        return hasError;
    }

    @Override
    public String toString() {
        return "MOBatterystate{" + "percentage=" + percentage + ",hasError=" + hasError + "}";
    }
}
