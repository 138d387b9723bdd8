/*
 * Wraps one FirebaseAnalytics instance: the constructor tags the install once, and later events
 * and the collection switch go straight through to Firebase.
 */
package com.galvemex.distancesupport.manager.ds.logging;

import android.content.Context;
import android.os.Bundle;

import com.galvemex.distancesupport.manager.logger.LoggerManager;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Writes analytics events to Firebase Analytics, under the install's instance id and the app
 * version.
 */
public class LoggerManagerDS implements LoggerManager {

    private static final String APP_VERSION = "app_version";

    private final FirebaseAnalytics firebaseAnalytics;

    public LoggerManagerDS(FirebaseAnalytics firebaseAnalytics, String instanceId, String versionName,
                           int versionCode, Context context, String key) {
        this.firebaseAnalytics = firebaseAnalytics;
        // The instance id given by the caller becomes the analytics user id for all later events.
        firebaseAnalytics.setUserId(instanceId);
        // A versionName x and versionCode n give the property value "x (n)".
        firebaseAnalytics.setUserProperty(APP_VERSION, versionName + " (" + versionCode + ")");
    }

    @Override
    public void logEvent(String eventName, Bundle parameters) {
        firebaseAnalytics.logEvent(eventName, parameters);
    }

    @Override
    public void setAnalyticsEnabled(boolean enabled) {
        // Passes the switch straight to Firebase; logEvent does not check it itself.
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }
}
