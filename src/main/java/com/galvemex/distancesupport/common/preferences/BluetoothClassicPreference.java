/*
 * Keeps two classic Bluetooth booleans in a private preferences file named after the class:
 * whether its settings were already shown, and whether pairing has happened. Both read false until
 * they are written. Writes use apply(), so the getters see them at once. Unlike
 * AnalyticsPreferences, these methods are not synchronized.
 */
package com.galvemex.distancesupport.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class BluetoothClassicPreference {

    private static final String PREFERENCE_KEY = BluetoothClassicPreference.class.getName();
    private static final String PREFERENCE_CLASSIC_BLUETOOTH_SHOWN = "classic_bluetooth_shown";
    private static final String PREFERENCE_BLUETOOTH_PAIRED = "classic_bluetooth_paired";

    public static void setBluetoothClassicSettingsAlreadyShown(final Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        // This flag is only ever set to true here. Nothing in this class resets it.
        sharedPreferences.edit()
                .putBoolean(PREFERENCE_CLASSIC_BLUETOOTH_SHOWN, true)
                .apply();
    }

    public static boolean isBluetoothClassicAlreadyShown(final Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        return sharedPreferences.getBoolean(PREFERENCE_CLASSIC_BLUETOOTH_SHOWN, false);
    }

    public static void setBluetoothPairedStatus(final Context context, final Boolean hasBeenPaired) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        // hasBeenPaired is a boxed Boolean that is unboxed for putBoolean, so passing null throws
        // a NullPointerException.
        sharedPreferences.edit()
                .putBoolean(PREFERENCE_BLUETOOTH_PAIRED, hasBeenPaired)
                .apply();
    }

    public static boolean getBluetoothPairedStatus(final Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        // A device that was never recorded reads as not paired.
        return sharedPreferences.getBoolean(PREFERENCE_BLUETOOTH_PAIRED, false);
    }

    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }
}
