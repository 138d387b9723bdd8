/*
 * Interface with two methods: one logs a named event with a Bundle of parameters, and one turns
 * analytics on or off.
 */
package com.galvemex.distancesupport.manager.logger;

import android.os.Bundle;

/**
 * Writes analytics events.
 */
public interface LoggerManager {

    void logEvent(String eventName, Bundle parameters);

    void setAnalyticsEnabled(boolean enabled);
}
