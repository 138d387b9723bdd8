/*
 * Top-level helpers keep a few remote-control flags and one stored long value in a single private
 * SharedPreferences file. Each setter is paired with a getter under the same private key. Every
 * call looks the file up again through getSharedPreferences, so no instance is held. Writes use
 * apply, which commits to disk asynchronously, while a read made right afterwards already sees the
 * new value.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * Name of the preferences file, so values stored under an earlier name are no longer read.
 */
private const val PREFERENCE_KEY = "RemoteControlPreferences"

/*
 * Shared preferences storing persistent flags.
 */

fun setTouchSoundsMessageShown(context: Context) {
    // Only true is ever written, so these helpers never clear the flag once it is set.
    getSharedPreferences(context).edit()
        .putBoolean(TOUCH_SOUNDS_MESSAGE_SHOWN, true)
        .apply()
}

fun isTouchSoundsMessageShown(context: Context): Boolean =
    getSharedPreferences(context).getBoolean(TOUCH_SOUNDS_MESSAGE_SHOWN, false)

fun setWarningRiskOfNoiseDecreasingAccepted(context: Context, accepted: Boolean) {
    getSharedPreferences(context).edit()
        .putBoolean(RISK_OF_NOISE_DECREASING_ACCEPTED, accepted)
        .apply()
}

fun isWarningRiskOfNoiseDecreasingAccepted(context: Context): Boolean =
    getSharedPreferences(context).getBoolean(RISK_OF_NOISE_DECREASING_ACCEPTED, false)

fun setCoachmarkShown(context: Context) {
    getSharedPreferences(context).edit()
        .putBoolean(SPK_SHOW_COACHMARKS_INITIALLY, true)
        .apply()
}

fun isCoachmarkShown(context: Context): Boolean =
    getSharedPreferences(context).getBoolean(SPK_SHOW_COACHMARKS_INITIALLY, false)

/**
 * The flag stores the caller's notShowAgain argument, so passing false resets it.
 */
fun setEnhancedSpeechFocusShown(context: Context, notShowAgain: Boolean) {
    getSharedPreferences(context).edit()
        .putBoolean(ENHANCED_SPEECH_FOCUS_SHOWN, notShowAgain)
        .apply()
}

fun isEnhancedSpeechFocusShown(context: Context): Boolean =
    getSharedPreferences(context).getBoolean(ENHANCED_SPEECH_FOCUS_SHOWN, false)

fun setWearingDate(context: Context, date: Long) {
    getSharedPreferences(context).edit()
        .putLong(WEARING_TIME_KEY, date)
        .apply()
}

/**
 * Returns 0 when no date has been stored.
 */
fun getWearingDate(context: Context): Long =
    getSharedPreferences(context).getLong(WEARING_TIME_KEY, 0L)

private const val TOUCH_SOUNDS_MESSAGE_SHOWN = "TOUCH_SOUNDS_MESSAGE_SHOWN"
private const val RISK_OF_NOISE_DECREASING_ACCEPTED = "RISK_OF_NOISE_DECREASING_ACCEPTED"
/**
 * The string, not the constant's name, is the key kept on disk.
 */
private const val SPK_SHOW_COACHMARKS_INITIALLY = "SHOW_COACHMARKS_INITIALLY"
private const val ENHANCED_SPEECH_FOCUS_SHOWN = "ENHANCED_SPEECH_FOCUS_SHOWN"
private const val WEARING_TIME_KEY = "WEARING_TIME_KEY"

private fun getSharedPreferences(context: Context): SharedPreferences =
    context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)
