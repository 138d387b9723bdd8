/*
 * Forwards analytics events and the enable switch to the logger manager without changing them. The
 * list overload makes one call per bundle, in list order.
 */
package com.galvemex.distancesupport.model.logger;

import android.os.Bundle;

import com.galvemex.distancesupport.manager.logger.LoggerManager;
import com.galvemex.distancesupport.model.authentication.Authentication;
import com.galvemex.distancesupport.model.configuration.Configuration;

import java.util.List;

/**
 * Hands analytics events to the logger manager.
 */
public class Logger {

    private final LoggerManager loggerManager;
    /**
     * Kept from construction; no method of this class reads it.
     */
    private final Authentication authentication;
    private final Configuration configuration;

    public Logger(LoggerManager loggerManager, Authentication authentication, Configuration configuration) {
        this.loggerManager = loggerManager;
        this.authentication = authentication;
        this.configuration = configuration;
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggerManager.logEvent(eventName, parameters);
    }

    /**
     * Logs one event per bundle, all under the same name.
     */
    public void logEvent(String eventName, List<Bundle> parametersList) {
        // An empty list logs nothing; a null list throws NullPointerException at the loop.
        for (Bundle parameters : parametersList) {
            loggerManager.logEvent(eventName, parameters);
        }
    }

    /**
     * Whether analytics are on is decided by the manager, not stored here.
     */
    public void setAnalyticsEnabled(boolean enabled) {
        loggerManager.setAnalyticsEnabled(enabled);
    }
}
