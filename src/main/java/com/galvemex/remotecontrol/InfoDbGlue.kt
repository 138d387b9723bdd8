/*
 * Serves info item lookups from a SQLite-backed provider built on the application context. Any
 * Exception is turned into an error result instead of escaping.
 */
package com.galvemex.remotecontrol

import android.content.Context
import com.galvemex.mobilecore.InfoAccessPoint
import com.galvemex.mobilecore.StringResultOrError
import com.galvemex.sqliteinfodbprovider.SqLiteInfoDbProvider

class InfoDbGlue(applicationContext: Context) : InfoAccessPoint {
    private val infoDbProvider : SqLiteInfoDbProvider = SqLiteInfoDbProvider(applicationContext)

    override fun getInfoItemString(productKey: String, productVersion: String, itemKey: String): StringResultOrError {
        return try {
            val infoItemString = infoDbProvider.getInfoItemString(productKey, productVersion, itemKey)
            StringResultOrError(infoItemString, null)
        } catch (e: Exception) {
            // The error text is the exception message, which may be null. InfoAccessImpl then
            // throws an IllegalStateException carrying that message.
            StringResultOrError(null, e.message)
        }
    }
}
