/*
 * Pairs one key with one string value, both final and stored as given.
 */
package com.galvemex.remotecontrol;

/** One key/value pair of structured log data. */
public final class LogData {
    final String key;
    final String value;

    public LogData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Neither part is quoted or escaped, so the output reads key=…,value=… with the raw
        // strings.
        return "LogData{" +
                "key=" + key +
                ",value=" + value +
        "}";
    }
}
