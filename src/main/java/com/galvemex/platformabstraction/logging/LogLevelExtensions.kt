/*
 * Maps each named LogLevel to the matching android.util.Log priority constant; any other level
 * throws IllegalArgumentException.
 */
package com.galvemex.platformabstraction.logging

import android.util.Log

fun LogLevel.toLog() = when (this) {
    LogLevel.ERROR -> Log.ERROR
    LogLevel.WARNING -> Log.WARN
    LogLevel.INFO -> Log.INFO
    LogLevel.DEBUGGING -> Log.DEBUG
    LogLevel.VERBOSE -> Log.VERBOSE
    else -> throw java.lang.IllegalArgumentException("Value not supported")
}
