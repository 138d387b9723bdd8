package com.galvemex.platformabstraction.logging

import android.util.Log

/**
 * Writes platform log entries to the Android log under [tag].
 */
class PlatformLogger(private val tag: String) {
    fun log(level: LogLevel, message: String) {
        Log.println(level.toLog(), tag, message)
    }
}
