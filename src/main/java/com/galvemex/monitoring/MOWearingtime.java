/*
 * Immutable record of the wearing time since the last reset: the elapsed seconds, the date of that
 * reset and an error flag, read back through getters.
 */
package com.galvemex.monitoring;

import java.util.Date;

/** Wearing time since the last reset. */
public final class MOWearingtime {

    final long secondsSinceLastReset;
    final Date lastResetDate;
    final boolean hasError;

    public MOWearingtime(long secondsSinceLastReset, Date lastResetDate, boolean hasError) {
        this.secondsSinceLastReset = secondsSinceLastReset;
        this.lastResetDate = lastResetDate;
        this.hasError = hasError;
    }

    public long getSecondsSinceLastReset() {
        return secondsSinceLastReset;
    }

    public Date getLastResetDate() {
        return lastResetDate;
    }

    public boolean getHasError() {
        return hasError;
    }

    @Override
    public String toString() {
        // String concatenation prints lastResetDate through Date's own toString, and a null date
        // prints as "null".
        return "MOWearingtime{" + "secondsSinceLastReset=" + secondsSinceLastReset + ",lastResetDate=" + lastResetDate + ",hasError=" + hasError + "}";
    }
}
