/*
 * Forwards log calls from the library's AppLogger interface to an AppLoggerAccess. It converts
 * severity and each LogData entry with getDeglued and folds source and line number into one
 * location string. Both methods reject a null severity, source or payload with
 * IllegalArgumentException before anything is forwarded, and these checks also smart-cast the
 * values to non-null for the adaptee call.
 */
package com.galvemex.remotecontrol.adapters

import com.galvemex.remotecontrol.AppLogger
import com.galvemex.remotecontrol.LogData
import com.galvemex.remotecontrol.MessageSeverity
import com.galvemex.remotecontrol.gluehelper.getDeglued
import com.galvemex.remotecontrol.requiredinterface.AppLoggerAccess
import com.galvemex.remotecontrol.requiredinterface.LogData as RequiredInterfaceLogData

/**
 * Adapter to wrap a required interface {@link AppLoggerAccess} and provide the {@link AppLogger}
 * interface required by the library.
 *
 * @param adaptee Object which provides the required interface.
 */
internal class AppLoggerAdapter(private val adaptee: AppLoggerAccess) : AppLogger
{
    override fun logMessage(
            severity: MessageSeverity?,
            source: String?,
            function: String?,
            line: Int,
            message: String?)
    {
        requireNotNull(severity)
        requireNotNull(source)
        requireNotNull(message)
        adaptee.logMessage(severity.getDeglued(), "$source + L$line", message);
    }

    override fun logData(
            severity: MessageSeverity?,
            source: String?,
            function: String?,
            line: Int,
            data: ArrayList<LogData>?)
    {
        requireNotNull(severity)
        requireNotNull(source)
        requireNotNull(data)
        adaptee.logData(severity.getDeglued(), "$source + L$line", data.translateLogDataArrayListToList())
    }

    // Converts entries in list order and copies them into an array, because the adaptee's logData
    // takes an Array; an empty list yields an empty array.
    private fun ArrayList<LogData>.translateLogDataArrayListToList(): Array<RequiredInterfaceLogData> = map { it.getDeglued() }.toTypedArray()
}
