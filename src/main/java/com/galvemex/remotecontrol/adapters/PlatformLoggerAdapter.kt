package com.galvemex.remotecontrol.adapters

import com.galvemex.remotecontrol.LogLevel
import com.galvemex.remotecontrol.PlatformLogger
import com.galvemex.remotecontrol.requiredinterface.AppLoggerAccess
import com.galvemex.remotecontrol.requiredinterface.MessageSeverity
import java.util.ArrayList

/**
 * Adapter to use an [AppLoggerAccess] as a PlatformLogger.
 */
internal class PlatformLoggerAdapter(private val adaptee: AppLoggerAccess): PlatformLogger {
    /**
     * Stays empty unless the secondary constructor sets it.
     */
    private var source: String = ""
    private var filter = arrayListOf<LogLevel>()

    /**
     * [source] is used to tell the app logger where the log is coming from
     */
    constructor(adaptee: AppLoggerAccess, source: String):this(adaptee) {
        this.source = source
    }

    /**
     * Stores the [LogLevel]s to be excluded from logging. The default is an empty list.
     */
    override fun setExcludeFilter(filter: ArrayList<LogLevel>?) {
        require(filter != null)
        // Keeps the caller's list itself, so later changes to that list change the filter.
        this.filter = filter
    }

    override fun getExcludeFilter(): ArrayList<LogLevel> {
        // Returns the stored list, not a copy.
        return this.filter
    }

    /**
     * Add a log entry
     * @param level LogLevel describing severity of message
     * @param message Logged message
     */
    override fun log(level: LogLevel?, message: String?) {
        // A null level or message, or an excluded level, is dropped without logging.
        if (level == null || message == null || level in filter) return
        when (level) {
            LogLevel.DEBUGGING -> adaptee.logMessage(MessageSeverity.DEBUG, source, message)
            LogLevel.ERROR -> adaptee.logMessage(MessageSeverity.ERROR, source, message)
            LogLevel.WARNING -> adaptee.logMessage(MessageSeverity.WARNING, source, message)
            LogLevel.INFO -> adaptee.logMessage(MessageSeverity.INFO, source, message)
            LogLevel.VERBOSE -> adaptee.logMessage(MessageSeverity.VERBOSE, source, message)
        }
    }

}
