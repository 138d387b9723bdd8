/*
 * Exercises the adapters that connect the remote control core to Android: persistent blob storage,
 * logging, embedded contents read from assets, and a SharedPreferences key-value store. Each test
 * builds an adapter over the Robolectric application and checks results directly. Storage errors
 * are caught by small PersistentStorageError objects that collect the reported types in a list.
 * The shared access object records each log as "severity text", so the logger test compares exact
 * strings.
 */
package com.galvemex.remotecontrol.adapters

import org.robolectric.RuntimeEnvironment
import com.galvemex.remotecontrol.AppLogger
import com.galvemex.remotecontrol.Directory
import com.galvemex.remotecontrol.ErrorCode
import com.galvemex.remotecontrol.File
import com.galvemex.remotecontrol.GlueEmbeddedContentsProvider
import com.galvemex.remotecontrol.GlueKeyValueStore
import com.galvemex.remotecontrol.LogData
import com.galvemex.remotecontrol.LogLevel
import com.galvemex.remotecontrol.MessageSeverity
import com.galvemex.remotecontrol.PersistentStorageError
import com.galvemex.remotecontrol.PersistentStorageErrorType
import com.galvemex.remotecontrol.PersistentStorageType
import com.galvemex.platformabstraction.embeddedcontents.EmbeddedContentsProvider
import com.galvemex.platformabstraction.logging.PlatformLogger
import com.galvemex.platformabstraction.storage.KeyValueStore
import java.util.Date
import com.galvemex.remotecontrol.requiredinterface.AppLoggerAccess
import com.galvemex.remotecontrol.requiredinterface.MessageSeverity as AppSeverity
import com.galvemex.remotecontrol.requiredinterface.LogData as AppLogData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {
    private val logged = mutableListOf<String>()
    /**
     * The source argument is dropped; only the severity name and either the message or the data
     * list's text are kept.
     */
    private val access = object : AppLoggerAccess {
        override fun logMessage(severity: AppSeverity, source: String, message: String) { logged += "$severity $message" }
        override fun logData(severity: AppSeverity, source: String, data: Array<AppLogData>) { logged += "$severity ${data.toList()}" }
    }

    @Test
    fun persistentStorageKeepsBlobsPerTopicAndReportsMissingKeys() {
        // Discards everything; this test only checks the storage itself.
        val logger = object : AppLogger {
            override fun logMessage(severity: MessageSeverity?, source: String?, function: String?, line: Int, message: String?) {}
            override fun logData(severity: MessageSeverity?, source: String?, function: String?, line: Int, data: ArrayList<LogData>?) {}
        }
        // Storage for topic "presets" in no-backup app data, obtained through the repository.
        val storage = PersistentStorageRepository(RuntimeEnvironment.getApplication(), "rc", logger)
            .getStorage(PersistentStorageType.APP_DATA_NO_BACKUP, "presets")
        val errors = mutableListOf<PersistentStorageErrorType>()
        val error = object : PersistentStorageError {
            override fun setError(type: PersistentStorageErrorType, message: String?) { errors += type }
        }

        // A write and read-back must return the same bytes.
        storage.writeElement("kit", byteArrayOf(1, 2), error)
        assertTrue(storage.hasElement("kit", error))
        assertArrayEquals(byteArrayOf(1, 2), storage.readElement("kit", error))
        storage.deleteElement("kit", error)
        assertFalse(storage.hasElement("kit", error))
        // A read after delete gives an empty array, not null. The list ends with exactly one
        // KEY_NOT_FOUND, so the checks with hasElement and the delete of an existing key report
        // nothing.
        assertEquals(0, storage.readElement("kit", error).size)
        assertEquals(listOf(PersistentStorageErrorType.KEY_NOT_FOUND), errors)
    }

    @Test
    fun cacheStorageReportsMissingKeysAsNotFound() {
        // Cache storage is built directly, without the repository.
        val storage = PersistentStorage(PersistentStorageType.CACHE_DATA_NO_BACKUP, "cache", RuntimeEnvironment.getApplication())
        val errors = mutableListOf<PersistentStorageErrorType>()
        val error = object : PersistentStorageError {
            override fun setError(type: PersistentStorageErrorType, message: String?) { errors += type }
        }

        // Reading before any write gives an empty array and reports the first KEY_NOT_FOUND.
        assertEquals(0, storage.readElement("kit", error).size)
        storage.writeElement("kit", byteArrayOf(1, 2), error)
        assertArrayEquals(byteArrayOf(1, 2), storage.readElement("kit", error))
        assertEquals(0, storage.readElement("other", error).size)
        storage.deleteElement("other", error)
        // Three reports: the read before the write, the read of "other", and the delete of the
        // never-written "other".
        assertEquals(List(3) { PersistentStorageErrorType.KEY_NOT_FOUND }, errors)
    }

    @Test
    fun loggersTranslateSeveritiesAndSkipExcludedLevels() {
        val platformLogger = PlatformLoggerAdapter(access)
        // VERBOSE is excluded, so "hidden" never reaches access. DEBUGGING shows up as DEBUG.
        platformLogger.setExcludeFilter(arrayListOf(LogLevel.VERBOSE))
        platformLogger.log(LogLevel.VERBOSE, "hidden")
        platformLogger.log(LogLevel.DEBUGGING, "shown")
        // The app logger passes WARNING through, and the data list appears as LogData's own text.
        AppLoggerAdapter(access).logData(MessageSeverity.WARNING, "core", "f", 3, arrayListOf(LogData("k", "v")))
        assertEquals(listOf("DEBUG shown", "WARNING [LogData(key=k, value=v)]"), logged)
    }

    @Test
    fun embeddedContentsAreReadFromTheAssets() {
        val provider = GlueEmbeddedContentsProvider(EmbeddedContentsProvider(
            AssetFileProvider(RuntimeEnvironment.getApplication().assets, PlatformLoggerAdapter(access)), PlatformLogger("RC")))
        // Reads a real asset file from the test application's assets.
        val file = provider.getFile("MobileInfoData.sqlite3")
        val contents = provider.getFileContents(file)
        assertEquals(ErrorCode.NONE, contents.error)
        // The first 15 bytes must be the SQLite file header text, which shows the bytes are read
        // whole and unchanged.
        assertEquals("SQLite format 3", String(contents.contents.copyOf(15)))
        // A missing file is reported through the error field rather than by throwing.
        assertEquals(ErrorCode.FILE_NOT_FOUND, provider.getFileContents(File("none", "none/none.bin")).error)
        // A directory with empty name and path must list the file at the asset root.
        assertTrue(provider.getDirectoryContents(Directory("", ""), false).files.any { it.relativePath == "MobileInfoData.sqlite3" })
    }

    @Test
    fun keyValueStoreKeepsValuesInSharedPreferences() {
        val store = GlueKeyValueStore(KeyValueStore(RuntimeEnvironment.getApplication().getSharedPreferences("kv", 0)))
        // Each store call returns true on success. The Date comes back equal by its millisecond
        // value.
        assertTrue(store.storeDate("date", Date(1234567)))
        assertTrue(store.storeString("name", "left"))
        assertEquals(Date(1234567), store.retrieveDate("date", null))
        // A missing key returns the default passed in.
        assertEquals("fallback", store.retrieveString("missing", "fallback"))
        // allKeys holds exactly the two stored keys, so nothing else is written to the "kv"
        // preferences.
        assertEquals(setOf("date", "name"), store.allKeys.toSet())
        store.removeKey("date")
        assertFalse(store.hasKey("date"))
    }
}
