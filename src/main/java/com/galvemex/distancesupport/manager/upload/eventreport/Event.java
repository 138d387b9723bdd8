/*
 * Jackson bean for one event of a report: category, action, trigger time and payload. Annotations
 * on both the getter and the setter map each field to a capitalised JSON property, so reading and
 * writing use the same names.
 */
package com.galvemex.distancesupport.manager.upload.eventreport;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Event {

    private Category category;
    private Action action;
    /**
     * Kept as a plain string; this class neither parses nor formats the time.
     */
    private String triggeredOn;
    /**
     * An Object array, so Jackson writes each element according to its runtime type.
     */
    private Object[] payload;

    @JsonProperty("Category")
    public Category getCategory() {
        return category;
    }

    @JsonProperty("Category")
    public void setCategory(Category category) {
        this.category = category;
    }

    @JsonProperty("Action")
    public Action getAction() {
        return action;
    }

    @JsonProperty("Action")
    public void setAction(Action action) {
        this.action = action;
    }

    @JsonProperty("TriggeredOn")
    public String getTriggeredOn() {
        return triggeredOn;
    }

    @JsonProperty("TriggeredOn")
    public void setTriggeredOn(String triggeredOn) {
        this.triggeredOn = triggeredOn;
    }

    @JsonProperty("Payload")
    public Object[] getPayload() {
        return payload;
    }

    @JsonProperty("Payload")
    public void setPayload(Object[] payload) {
        this.payload = payload;
    }

}
