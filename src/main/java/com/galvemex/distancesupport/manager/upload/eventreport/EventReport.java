/*
 * Jackson bean that groups an Event, a Context and a map of identification strings. Each getter
 * and its setter carry the same capitalized key (Event, Context, Identification), so one name is
 * used for both writing and reading.
 */
package com.galvemex.distancesupport.manager.upload.eventreport;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.HashMap;

public class EventReport {

    private Event event;
    private Context context;
    /**
     * Null until a setter runs, for example when the JSON has no Identification key; its keys and
     * values are free strings.
     */
    private HashMap<String, String> identification;

    @JsonProperty("Event")
    public Event getEvent() {
        return event;
    }

    @JsonProperty("Event")
    public void setEvent(Event event) {
        this.event = event;
    }

    @JsonProperty("Context")
    public Context getContext() {
        return context;
    }

    @JsonProperty("Context")
    public void setContext(Context context) {
        this.context = context;
    }

    @JsonProperty("Identification")
    public HashMap<String, String> getIdentification() {
        return identification;
    }

    @JsonProperty("Identification")
    public void setIdentification(HashMap<String, String> identification) {
        this.identification = identification;
    }

}
