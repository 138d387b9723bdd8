package com.galvemex.phonak.dsapp;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Records the screens that AppActivityNavigator starts through TaskStackBuilder as single starts
 * are recorded, so that getNextStartedActivity() sees them.
 */
@Implements(Instrumentation.class)
public class ShadowTaskStackStarts extends ShadowInstrumentation {
    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent[] intents, Bundle options, int userId) {
        execStartActivities(who, contextThread, token, target, intents, options);
        return 0;
    }
}
