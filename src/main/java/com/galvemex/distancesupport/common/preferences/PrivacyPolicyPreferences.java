/*
 * Tracks privacy policy acceptance as an integer version in a private preferences file named after
 * the class. The version reads 0 when unset. decreasePrivacyAcceptanceVersion writes 2 and
 * setPrivacyAcceptanceDone writes 3. isPrivacyAcceptanceNeedsToBeAccepted is true for any stored
 * value below 3.
 */
package com.galvemex.distancesupport.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrivacyPolicyPreferences {

    private static final String PREFERENCE_KEY = PrivacyPolicyPreferences.class.getName();
    private static final String PREFERENCE_POLICY_DECISION_VERSION = "privacy_decision_version";

    public static void setPrivacyAcceptanceDone(final Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        sharedPreferences.edit()
                .putInt(PREFERENCE_POLICY_DECISION_VERSION, 3)
                .apply();
    }

    public static void decreasePrivacyAcceptanceVersion(final Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        // Writing 2 instead of removing the key lets getPrivacyAcceptanceVersion tell a lowered
        // acceptance apart from one never given (0).
        sharedPreferences.edit()
                .putInt(PREFERENCE_POLICY_DECISION_VERSION, 2)
                .apply();
    }

    public static int getPrivacyAcceptanceVersion(final Context context) {
        return getSharedPreferences(context).getInt(PREFERENCE_POLICY_DECISION_VERSION, 0);
    }

    public static boolean isPrivacyAcceptanceNeedsToBeAccepted(final Context context) {
        // Example: unset gives 0 < 3, so true; after decreasePrivacyAcceptanceVersion 2 < 3, so
        // true; after setPrivacyAcceptanceDone 3 < 3, so false.
        return getSharedPreferences(context).getInt(PREFERENCE_POLICY_DECISION_VERSION, 0) < 3;
    }

    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }
}
