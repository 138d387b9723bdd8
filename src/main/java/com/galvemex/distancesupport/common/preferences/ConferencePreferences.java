/*
 * Holds one flag, whether a mobile network warning should be shown, in a private preferences file
 * named after the class. The flag reads true until disableMobileNetwork_Warning sets it to false,
 * and no method here sets it back to true.
 */
package com.galvemex.distancesupport.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConferencePreferences {

    private static final String PREFERENCE_KEY = ConferencePreferences.class.getName();
    private static final String PREFERENCE_SHOW_MOBILE_NETWORK_WARNING = "show_mobile_network_warning";

    public static void disableMobileNetwork_Warning(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        sharedPreferences.edit().putBoolean(PREFERENCE_SHOW_MOBILE_NETWORK_WARNING, false).apply();
    }

    public static boolean showMobileNetwork_warning(Context context) {
        // The default of true means the warning shows on every call until it has been disabled
        // once.
        return getSharedPreferences(context).getBoolean(PREFERENCE_SHOW_MOBILE_NETWORK_WARNING, true);
    }

    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }


}
