/*
 * Logs, at debug level, every activity lifecycle callback it receives. It only gets these calls
 * once it is registered with an Application.
 */
package com.galvemex.phonak.dsapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * debug: logs the activity lifecycle callbacks
 */
class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * The tag is the activity's simple class name and the text is the callback name plus "
     * ENTERED", for example "onActivityPaused ENTERED". This keeps each screen's entries separate.
     */
    private static void log(Activity activity, String method) {
        Log.d(activity.getClass().getSimpleName(), method + " ENTERED");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "onActivityStopped");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "onActivityStarted");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        log(activity, "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "onActivityPaused");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "onActivityDestroyed");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "onActivityCreated");
    }
}
