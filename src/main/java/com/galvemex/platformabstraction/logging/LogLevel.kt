package com.galvemex.platformabstraction.logging

/**
 * Level of a platform log entry.
 */
enum class LogLevel {
    ERROR,
    WARNING,
    INFO,
    DEBUGGING,
    VERBOSE
}
