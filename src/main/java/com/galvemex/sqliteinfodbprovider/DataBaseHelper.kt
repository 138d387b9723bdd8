/*
 * Serves info item blobs from an SQLite file that is copied out of the app assets under the same
 * name as the database. The schema version comes from a resource string of the form a.b.c
 * converted to an int. When SQLiteOpenHelper finds a different stored version, onUpgrade or
 * onDowngrade overwrites the file with the asset copy. copyDatabaseIfNotUpToDate makes sure a file
 * exists, and each getInfoItemDataBlob call opens the database, runs one query and closes it
 * again.
 */
package com.galvemex.sqliteinfodbprovider

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galvemex.mobileinfodata.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

@Suppress("FunctionMaxLength" ,"EmptyFunctionBlock")
class DataBaseHelper(private val context: Context, private val dbName: String) :
    SQLiteOpenHelper(
        context,
        dbName,
        null,
        convertSemVerToInt(readDbVersionFromResources(context))) {

    companion object {
        // Placeholders are bound in order: product key, product version (only if not empty), item key
        private fun composeItemQueryString(productVersion: String): String =
            " SELECT InfoItem.Data AS ItemData FROM\n                " +
            "(SELECT XrefProductInfoItem.FkInfoItemId AS FkInfoItemId FROM XrefProductInfoItem\n                    " +
            "INNER JOIN Product ON Product.Id=XrefProductInfoItem.FkProductId\n                        " +
            "WHERE Product.KeyAsString=?${if (productVersion.isEmpty()) {
            ""} else {
              " AND Product.Version=? "
                } }) AS infoItemIds\n                " +
            "INNER JOIN InfoItem ON InfoItem.Id=infoItemIds.FkInfoItemId WHERE InfoItem.KeyAsString=? "

        private fun readDbVersionFromResources(context: Context): String =
            context.getString(R.string.mobileinfodata_version)

        private fun convertSemVerToInt(versionStr: String): Int {
            // A part that is not a number makes toInt throw NumberFormatException, and "1.2" gives
            // only two parts, which is rejected below.
            val list = versionStr.split(".").map { x: String -> x.toInt() }
            if (list.size != 3) {
                throw NumberFormatException("Invalid semantic version format. Expected a.b.c.")
            }

            if (list[0] > 2147 || list[1] > 999 || list[2] > 999) {
                throw NumberFormatException("Semantic version exceeds the max supported version. Max supported version number 2147.999.999.")
            }

            // For example, "1.2.3" gives 1*1000000 + 2*1000 + 3 = 1002003.
            return list[0] * 1000000 + list[1] * 1000 + list[2]
        }
    }

    /**
     * Holds the connection only while a query runs and is null otherwise; close and
     * getInfoItemDataBlob are synchronized on this instance.
     */
    private var db: SQLiteDatabase? = null

    @Synchronized
    override fun close() {
        closeDataBase()
        super.close()
    }

    /**
     * No tables are created here, because the content comes from the asset file written by
     * copyDataBase.
     */
    override fun onCreate(db: SQLiteDatabase) {}

    /**
     * Any version change replaces the whole file with the bundled asset instead of migrating it.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        copyDataBase()
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        copyDataBase()
    }

    @Synchronized
    @Throws(IOException::class)
    fun getInfoItemDataBlob(productKey: String, productVersion: String, itemKey: String): ByteArray {
        val query = composeItemQueryString(productVersion)
        // The arguments must follow the placeholder order of composeItemQueryString, and the
        // version is bound only when it is non-empty.
        val queryArgs = if (productVersion.isEmpty()) {
            arrayOf(productKey, itemKey)
        } else {
            arrayOf(productKey, productVersion, itemKey)
        }
        var dataBytes: ByteArray? = null
        openDataBase()
        try {
            db?.rawQuery(query, queryArgs)?.use {
                it.moveToFirst()
                dataBytes = it.getBlob(0)
            }
        } finally {
            // The database is closed even when the query throws, so no connection remains open
            // between calls.
            closeDataBase()
        }
        // dataBytes stays null only if no cursor was produced, and that case becomes an Error
        // naming the keys.
        return dataBytes ?: throw Error("No data found for $productKey;$productVersion - $itemKey")
    }

    private fun openDataBase() {
        if (db == null) {
            db = readableDatabase
        }
    }

    private fun closeDataBase() {
        db?.close()
        db = null
    }

    /**
     * A missing file is first created by opening it through the helper and closing it, then
     * replaced by the asset copy. An existing file is left alone here.
     */
    internal fun copyDatabaseIfNotUpToDate() {
        if (!dbExists()) {
            this.readableDatabase?.close()
            copyDataBase()
        }
    }

    private fun dbExists(): Boolean {
        val dbFile = dbPath()
        val dbPath = File(dbFile)
        return dbPath.exists()
    }

    private fun dbPath(): String {
        return context.getDatabasePath(dbName).absolutePath
    }

    /**
     * Deletes any existing file, then streams the asset named dbName byte for byte into the
     * database path.
     */
    private fun copyDataBase() {
        if (dbExists()) {
            File(dbPath()).delete()
        }

        val dbStream = FileOutputStream(dbPath())
        dbStream.use { outputStream ->
            val assets = context.assets
            assets.open(dbName).use { myInput ->
                myInput.copyTo(outputStream)
            }
        }
    }
}
