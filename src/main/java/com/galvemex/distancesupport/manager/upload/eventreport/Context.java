package com.galvemex.distancesupport.manager.upload.eventreport;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Context of an event report: the hearing aids and the end user. Not android.content.Context.
 */
public class Context {

    private Hi[] hi;
    private EndUser endUser;

    @JsonProperty("Hi")
    public Hi[] getHi() {
        return hi;
    }

    @JsonProperty("Hi")
    public void setHi(Hi[] hi) {
        this.hi = hi;
    }

    @JsonProperty("EndUser")
    public EndUser getEndUser() {
        return endUser;
    }

    @JsonProperty("EndUser")
    public void setEndUser(EndUser endUser) {
        this.endUser = endUser;
    }

}
