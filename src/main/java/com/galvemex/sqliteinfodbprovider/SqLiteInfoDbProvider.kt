package com.galvemex.sqliteinfodbprovider

import android.content.Context
import java.io.IOException

/**
 * Provider that allows to query info items from MobileInfoData.sqlite3 database, that is shipped together with this library
 *
 * Using this library for other sqlite3 databases is therefore not suitable.
 *
 * For info item query a list of filtered table relations (e.g. filtered by product) is used. By default the
 * app bundled database is used, but the database can be replaced if necessary
 *
 * @param dbName filename of the database in the assets
 */
@Suppress("CanBeVal")
class SqLiteInfoDbProvider(private val context: Context, private val dbName: String = "MobileInfoData.sqlite3") {

    /**
     * The helper is created on the first query, not in the constructor. SYNCHRONIZED makes the
     * helper and the initial asset copy happen once, even when threads race.
     */
    private val dbHelper: DataBaseHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        DataBaseHelper(context, dbName).also { it.copyDatabaseIfNotUpToDate() }
    }

    /**
     * Reads info string from database
     *
     * @return info string
     */
    @Throws(IOException::class)
    fun getInfoItemString(productKey: String, productVersion: String, itemKey: String): String {
        // The blob is a one-byte Chinook header followed by gzip data. A wrong header throws
        // Error.
        val compressedBytes = dbHelper.getInfoItemDataBlob(productKey, productVersion, itemKey)
        return decompressUtf8Text(compressedBytes)
    }
}
