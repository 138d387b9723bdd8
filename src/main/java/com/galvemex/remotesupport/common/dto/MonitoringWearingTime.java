package com.galvemex.remotesupport.common.dto;

import java.util.Date;

/**
 * Wearing time of one hearing device since its counter was last reset.
 */
public class MonitoringWearingTime {

    private final long secondsSinceLastReset;
    private final Date lastResetDate;

    public MonitoringWearingTime(long secondsSinceLastReset, Date lastResetDate) {
        this.secondsSinceLastReset = secondsSinceLastReset;
        this.lastResetDate = lastResetDate;
    }

    public long getSecondsSinceLastReset() {
        return secondsSinceLastReset;
    }

    public Date getLastResetDate() {
        return lastResetDate;
    }
}
