/*
 * Keeps a single one-way flag for finished coach marks in a private SharedPreferences file named
 * after this class.
 */
package com.galvemex.distancesupport.model.setup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores if coachmarks are done.
 */

public class CoachMarksPreferences {

    private static final String PREFERENCE_KEY = CoachMarksPreferences.class.getName();

    public static void setCoachMarksDone(Context context) {
        // apply writes in the background, and nothing here resets the flag to false.
        getSharedPreferences(context).edit().putBoolean("COACHMARKS_DONE", true).apply();
    }

    public static boolean isCoachMarksDone(Context context) {
        // Reads false until the flag has been set.
        return getSharedPreferences(context).getBoolean("COACHMARKS_DONE", false);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

}
