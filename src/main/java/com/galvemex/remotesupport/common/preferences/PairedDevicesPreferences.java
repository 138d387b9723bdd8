package com.galvemex.remotesupport.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PairedDevicesPreferences {
  /**
   * The file name follows the class name, so moving or renaming this class orphans stored values.
   */
  private static final String PREFERENCE_KEY = PairedDevicesPreferences.class.getName();
  /**
   * Legacy file, read as a fallback until the first set, which clears it.
   */
  private static final String OLD_PREFERENCE_KEY = "com.galvemex.distancesupport.common.preferences.PairedDevicesPreferences";
  private static final String PREFERENCE_DEVICE_LEFT = "preferenceDeviceLeft";
  private static final String PREFERENCE_DEVICE_RIGHT = "preferenceDeviceRight";

  private PairedDevicesPreferences() {
  }

  /**
   * A null name removes the key. The legacy file is cleared too, so a removed device does not come
   * back from it.
   */
  public static void set(Context context, String leftDeviceName, String rightDeviceName) {
    getSharedPreferences(context).edit()
        .putString(PREFERENCE_DEVICE_LEFT, leftDeviceName)
        .putString(PREFERENCE_DEVICE_RIGHT, rightDeviceName)
        .apply();
    getOldSharedPreferences(context).edit().clear().apply();
  }

  public static String getLeftDevice(Context context) {
    // Uses the legacy value only when the current file lacks the key. Returns null when neither
    // file has it.
    return getSharedPreferences(context).getString(PREFERENCE_DEVICE_LEFT,
        getOldSharedPreferences(context).getString(PREFERENCE_DEVICE_LEFT, null));
  }

  public static String getRightDevice(Context context) {
    return getSharedPreferences(context).getString(PREFERENCE_DEVICE_RIGHT,
        getOldSharedPreferences(context).getString(PREFERENCE_DEVICE_RIGHT, null));
  }

  private static SharedPreferences getSharedPreferences(Context context) {
    return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
  }

  private static SharedPreferences getOldSharedPreferences(Context context) {
    return context.getSharedPreferences(OLD_PREFERENCE_KEY, Context.MODE_PRIVATE);
  }
}
