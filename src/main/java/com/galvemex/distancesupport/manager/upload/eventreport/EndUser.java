/*
 * Jackson bean holding the end user's time zone string, which is read and written under the JSON
 * property "Timezone".
 */
package com.galvemex.distancesupport.manager.upload.eventreport;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EndUser {

    private String timezone;

    @JsonProperty("Timezone")
    public String getTimezone() {
        return timezone;
    }

    @JsonProperty("Timezone")
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

}
