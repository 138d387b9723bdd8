package com.galvemex.mobilecore;

import java.util.HashMap;

/** Receives the analytics events of the core. */
public interface AnalyticsLogger {
    void logEvent(String event, HashMap<String, String> params);
}
