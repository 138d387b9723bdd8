/*
 * Stores the user's analytics consent in a private SharedPreferences file: two flags, one for
 * usage data collection and one for behavioural data collection, plus an integer decision version.
 * Setters write with apply(), which updates the in-memory values at once and saves to disk later,
 * so the getters see a new value right away. Both flags default to true when they have never been
 * written. The decision version reads 0 when unset, is 1 after decreaseAnalyticsDecisionVersion
 * and 2 after setAnalyticsDecisionDone. Every public method is static synchronized on the class.
 */
package com.galvemex.distancesupport.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class AnalyticsPreferences {

    /**
     * The class name serves as the file name, so each preferences class in this package keeps its
     * keys in its own file.
     */
    private static final String PREFERENCE_KEY = AnalyticsPreferences.class.getName();
    private static final String PREFERENCE_ANALYTICS_USAGEDATA_COLLECTION = "analytics_usagedata_collection";
    private static final String PREFERENCE_ANALYTICS_BEHAVIOURALDATA_COLLECTION = "analytics_behaviouraldata_collection";
    private static final String PREFERENCE_ANALYTICS_DECISION_VERSION = "analytics_decision_version";

    public static synchronized void setIsAnalyticsUsageDataCollectionEnabled(final Context context, boolean analyticsEnabled) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        sharedPreferences.edit()
                .putBoolean(PREFERENCE_ANALYTICS_USAGEDATA_COLLECTION, analyticsEnabled)
                .apply();
    }

    public static synchronized boolean isAnalyticsUsageDataCollectionEnabled(final Context context) {
        // A flag that was never written counts as enabled, because the default passed here is
        // true.
        return getSharedPreferences(context).getBoolean(PREFERENCE_ANALYTICS_USAGEDATA_COLLECTION, true);
    }

    public static synchronized void setIsAnalyticsBehaviouralDataCollectionEnabled(final Context context, boolean analyticsEnabled) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        sharedPreferences.edit()
                .putBoolean(PREFERENCE_ANALYTICS_BEHAVIOURALDATA_COLLECTION, analyticsEnabled)
                .apply();
    }

    public static synchronized boolean isAnalyticsBehaviouralDataCollectionEnabled(final Context context) {
        return getSharedPreferences(context).getBoolean(PREFERENCE_ANALYTICS_BEHAVIOURALDATA_COLLECTION, true);
    }

    public static synchronized void setAnalyticsDecisionDone(final Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        sharedPreferences.edit()
                .putInt(PREFERENCE_ANALYTICS_DECISION_VERSION, 2)
                .apply();
    }

    public static synchronized void decreaseAnalyticsDecisionVersion(final Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        sharedPreferences.edit()
                .putInt(PREFERENCE_ANALYTICS_DECISION_VERSION, 1)
                .apply();
    }

    public static synchronized int getAnalyticsDecisionNeedsToBeDoneVersion(final Context context) {
        return getSharedPreferences(context).getInt(PREFERENCE_ANALYTICS_DECISION_VERSION, 0);
    }

    public static synchronized boolean isAnalyticsDecisionNeedsToBeDone(final Context context) {
        // Example: unset gives 0 < 2, so true; after decreaseAnalyticsDecisionVersion 1 < 2, so
        // true; after setAnalyticsDecisionDone 2 < 2, so false.
        return getSharedPreferences(context).getInt(PREFERENCE_ANALYTICS_DECISION_VERSION, 0) < 2;
    }

    private static synchronized SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }
}
