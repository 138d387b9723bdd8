/*
 * Records, in a private preferences file named after the class, whether the pairing update is
 * done. setPairingUpdateOnBackendDone sets the flag to true, and clear removes it, after which
 * getPairingUpdateOnBackendDone returns its default of false.
 */
package com.galvemex.distancesupport.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class PairingPreferences {

    private static final String PREFERENCE_KEY = PairingPreferences.class.getName();

    private static final String PREFERENCE_UPDATE_PAIRING_DONE = "updatePairingDone";

    private PairingPreferences() {
    }

    public static void setPairingUpdateOnBackendDone(final Context context) {

        getSharedPreferences(context).edit()
                .putBoolean(PREFERENCE_UPDATE_PAIRING_DONE, true)
                .apply();
    }

    public static void clear(final Context context) {

        // clear() empties the whole file. Here that is just the one flag.
        getSharedPreferences(context).edit()
                .clear()
                .apply();
    }

    public static boolean getPairingUpdateOnBackendDone(final Context context) {

        return getSharedPreferences(context).getBoolean(PREFERENCE_UPDATE_PAIRING_DONE, false);
    }

    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

}
