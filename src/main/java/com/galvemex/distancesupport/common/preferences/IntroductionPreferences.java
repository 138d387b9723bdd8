/*
 * Remembers, in a private preferences file named after the class, whether the introduction was
 * already shown. The flag reads false until setIntroductionAlreadyShown sets it. This class has no
 * method to reset it.
 */
package com.galvemex.distancesupport.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class IntroductionPreferences {

    private static final String PREFERENCE_KEY = IntroductionPreferences.class.getName();
    private static final String PREFERENCE_INTRODUCTION_SHOWN = "introduction_shown";

    public static void setIntroductionAlreadyShown(final Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        sharedPreferences.edit()
                .putBoolean(PREFERENCE_INTRODUCTION_SHOWN, true)
                .apply();
    }

    public static boolean isIntroductionAlreadyShown(final Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        // False on a fresh install, since the key is absent until setIntroductionAlreadyShown
        // runs.
        return sharedPreferences.getBoolean(PREFERENCE_INTRODUCTION_SHOWN, false);
    }

    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

}
