/*
 * Wraps a JSON text from a device with an error flag; the string is stored unparsed, so nothing
 * here checks that it is valid JSON.
 */
package com.galvemex.monitoring;

/** A JSON document read from a device. */
public final class MOJsonString {

    final String json;
    final boolean hasError;

    public MOJsonString(String json, boolean hasError) {
        this.json = json;
        this.hasError = hasError;
    }

    public String getJson() {
        return json;
    }

    public boolean getHasError() {
        return hasError;
    }

    @Override
    public String toString() {
        return "MOJsonString{" + "json=" + json + ",hasError=" + hasError + "}";
    }
}
