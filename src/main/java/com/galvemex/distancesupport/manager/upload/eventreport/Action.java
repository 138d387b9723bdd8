/*
 * Enum of event actions, each holding the string Jackson writes for it.
 */
package com.galvemex.distancesupport.manager.upload.eventreport;

import com.fasterxml.jackson.annotation.JsonValue;

public enum Action {
    STATE("State"),
    WEARING_TIME("WearingTime"),
    ACTIVITY_LOG("ActivityLog"),
    REMOTE_CONTROL("RemoteControl");

    private final String value;

    Action(String value) {
        this.value = value;
    }

    /**
     * Jackson writes each constant as its string instead of its name, so WEARING_TIME appears as
     * "WearingTime".
     */
    @JsonValue
    public String toValue() {
        return value;
    }
}
