/*
 * Records a single flag, that invite codes are missing, in a private preferences file named after
 * the class. setInviteCodesMissing only ever sets it to true. clear removes every key in the file,
 * so getInviteCodesMissing then falls back to its default of false. The private constructor means
 * the class is used only through its static methods.
 */
package com.galvemex.distancesupport.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class InviteCodePreferences {

    private static final String PREFERENCE_KEY = InviteCodePreferences.class.getName();

    private static final String PREFERENCE_INVITE_CODES_MISSING = "inviteCodesMissing";

    private InviteCodePreferences() {
    }

    public static void setInviteCodesMissing(final Context context) {

        getSharedPreferences(context).edit()
                                     .putBoolean(PREFERENCE_INVITE_CODES_MISSING, true)
                .apply();
    }

    public static void clear(final Context context) {

        // clear() drops all keys in this file, not just the invite code flag.
        getSharedPreferences(context).edit()
                                     .clear()
                                     .apply();
    }

    public static boolean getInviteCodesMissing(final Context context) {

        return getSharedPreferences(context).getBoolean(PREFERENCE_INVITE_CODES_MISSING, false);
    }

    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

}
