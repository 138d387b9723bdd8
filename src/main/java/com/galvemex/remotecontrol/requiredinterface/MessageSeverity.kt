package com.galvemex.remotecontrol.requiredinterface

/**
 * Severity of a message written to [AppLoggerAccess].
 */
enum class MessageSeverity {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
