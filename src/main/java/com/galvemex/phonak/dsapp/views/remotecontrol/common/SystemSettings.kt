/*
 * Reads two system sound settings as booleans: any stored value other than 0 means enabled, and a
 * missing setting falls back to 0, so disabled.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.common

import android.content.Context
import android.provider.Settings

/**
 * The system's sound settings that the remote-control screen warns about.
 */
object SystemSettings {
    fun areTouchSoundsEnabled(context: Context): Boolean =
        Settings.System.getInt(context.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 0) != 0

    fun areScreenLockSoundsEnabled(context: Context): Boolean =
        Settings.System.getInt(context.contentResolver, "lockscreen_sounds_enabled", 0) != 0
}
