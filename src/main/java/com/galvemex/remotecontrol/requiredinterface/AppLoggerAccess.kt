package com.galvemex.remotecontrol.requiredinterface

/**
 * The app's logger, as the remote control writes to it.
 */
interface AppLoggerAccess {
    fun logMessage(severity: MessageSeverity, source: String, message: String)

    fun logData(severity: MessageSeverity, source: String, data: Array<LogData>)
}
