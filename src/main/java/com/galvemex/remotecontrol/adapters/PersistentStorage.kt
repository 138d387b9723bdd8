/*
 * Stores byte values by key in a topic folder under the app's files directory, using one of two
 * layouts chosen by the storage type. APP_DATA_NO_BACKUP keeps each key as a plain file named by
 * the key. CACHE_DATA_NO_BACKUP keeps each key as a directory holding one temp file, which is
 * found by listing the topic folder. Failures are written to the optional error object rather than
 * thrown, and reads then return an empty array.
 */
package com.galvemex.remotecontrol.adapters

import android.content.Context

import com.galvemex.remotecontrol.PersistentStorageError
import com.galvemex.remotecontrol.PersistentStorageErrorType
import com.galvemex.remotecontrol.PersistentStorageType

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

class PersistentStorage constructor(private val storageType: PersistentStorageType,
                                    val topic: String,
                                    val context: Context) : com.galvemex.remotecontrol.PersistentStorage
{
    override fun hasElement(key: String?, error: PersistentStorageError?): Boolean {
        // A null key throws IllegalArgumentException instead of being reported through error.
        require(key != null)
        when(storageType) {
            PersistentStorageType.APP_DATA_NO_BACKUP -> {
                try {
                    val path = context.filesDir
                    val lps_folder = File(path, topic)
                    val lps_file = File(lps_folder, key)
                    // the file's parent folder has to be the topic folder
                    val folder = lps_file.path.split("/")[lps_file.path.split("/").size - 2]
                    return lps_file.exists() && folder.contains(topic)
                } catch (ex : Exception) {
                    error?.setError(PersistentStorageErrorType.DEVICE_ACCESS_FAILED, ex.message)
                    return false
                }
            }
            PersistentStorageType.CACHE_DATA_NO_BACKUP -> {
                return try {
                    // Present only if the key directory has at least one entry.
                    getFileDirectory(key)?.let { it.listFiles().isNotEmpty() } ?: false
                } catch (ex : Exception) {
                    error?.setError(PersistentStorageErrorType.DEVICE_ACCESS_FAILED, ex.message)
                    false
                }
            }
            else -> {
                // Storage types other than these two do nothing in every method: hasElement
                // returns false, readElement returns an empty array, and no error is set.
                return false
            }
        }
    }

    override fun deleteElement(key: String?, error: PersistentStorageError?) {
        require(key != null)

        when(storageType) {
            PersistentStorageType.APP_DATA_NO_BACKUP -> {
                val path = context.filesDir
                val lps_folder = File(path, topic)
                val lps_file = File(lps_folder, key)
                // File.delete also returns false for a missing file, so a missing key is reported
                // here as DEVICE_ACCESS_FAILED, while the cache branch reports KEY_NOT_FOUND.
                val isDeleted = lps_file.delete()

                if(!isDeleted) {
                    error?.setError(PersistentStorageErrorType.DEVICE_ACCESS_FAILED, "File was not deleted properly.")
                }
            }
            PersistentStorageType.CACHE_DATA_NO_BACKUP -> {
                 try {
                    // A key with no matching directory is reported as KEY_NOT_FOUND.
                    val file = getFileDirectory(key) ?: throw FileNotFoundException("File not found.")
                    // deleteRecursively removes the key directory together with the temp file
                    // inside it.
                    if(file.deleteRecursively().not())
                        throw Exception("Couldn't delete the file.")
                 }
                 catch (ex : FileNotFoundException) {
                     error?.setError(PersistentStorageErrorType.KEY_NOT_FOUND, ex.message)
                 }
                 catch (ex : Exception) {
                     error?.setError(PersistentStorageErrorType.DEVICE_ACCESS_FAILED, ex.message)
                 }
            }
            else -> {
                return
            }
        }
    }

    override fun readElement(key: String?, error: PersistentStorageError?): ByteArray {
        require(key != null)

        when(storageType) {
            PersistentStorageType.APP_DATA_NO_BACKUP -> {
                 return try {
                     // A FileNotFoundException from a missing file maps to KEY_NOT_FOUND, and any
                     // other failure maps to DEVICE_ACCESS_FAILED; both return an empty array.
                     File(File(context.filesDir, topic), key).readBytes()
                 }
                catch (ex : FileNotFoundException) {
                    error?.setError(PersistentStorageErrorType.KEY_NOT_FOUND, ex.message)
                    return byteArrayOf()
                }
                catch (ex : Exception) {
                    error?.setError(PersistentStorageErrorType.DEVICE_ACCESS_FAILED, ex.message)
                    return byteArrayOf()
                }
            }
            PersistentStorageType.CACHE_DATA_NO_BACKUP -> {
                try {
                    // Scans the topic folder the same way getFileDirectory does; a missing topic
                    // folder makes listFiles return null, which is reported as KEY_NOT_FOUND.
                    val file = File(context.filesDir, topic).listFiles()?.firstOrNull{it.name == key} ?: throw FileNotFoundException("File not found.")
                    // An empty key directory throws NoSuchElementException, which is reported as
                    // DEVICE_ACCESS_FAILED.
                    return file.listFiles().first().readBytes()
                }
                catch (ex : FileNotFoundException) {
                    error?.setError(PersistentStorageErrorType.KEY_NOT_FOUND, ex.message)
                    return byteArrayOf()
                }
                catch (ex : Exception) {
                    error?.setError(PersistentStorageErrorType.DEVICE_ACCESS_FAILED, ex.message)
                    return byteArrayOf()
                }
            }
            else -> {
                return byteArrayOf()
            }
        }
    }

    override fun writeElement(key: String?, data: ByteArray?, error: PersistentStorageError?) {
        when(storageType) {
            PersistentStorageType.APP_DATA_NO_BACKUP -> {
                try {
                    val path = context.filesDir
                    val lps_folder = File(path, topic)
                    // The result of mkdir is ignored because it is false when the topic folder
                    // already exists.
                    lps_folder.mkdir()
                    val lps_file = File(lps_folder, key)
                    lps_file.createNewFile()

                    // append=false truncates the file, so a rewrite replaces the old value instead
                    // of extending it.
                    FileOutputStream(lps_file, false).use { stream ->
                        stream.write(data)
                        stream.flush()
                    }
                }
                catch (ex : FileNotFoundException) {
                    error?.setError(PersistentStorageErrorType.DEVICE_ACCESS_FAILED, ex.message)
                }
                catch (ex : Exception) {
                    error?.setError(PersistentStorageErrorType.DEVICE_ACCESS_FAILED, ex.message)
                }
            }

            PersistentStorageType.CACHE_DATA_NO_BACKUP -> {
                // each key is a directory holding a single temp file
                try {
                    val path = File(context.filesDir, topic)
                    path.mkdir()
                    val lps_file = File(path, key)
                    // mkdir returns false when the key directory already exists, and writing is
                    // refused only if that directory already holds a file, so an emptied directory
                    // can be reused.
                    if (!lps_file.mkdir() && lps_file.listFiles().isNotEmpty()) {
                        throw Exception("Directory/File already exists. Delete it first.")
                    }

                    // The key is the temp-file prefix and must be at least three characters.
                    // Otherwise IllegalArgumentException is reported as DEVICE_ACCESS_FAILED.
                    val file = File.createTempFile(key, null, lps_file) ?: throw Exception("File not created.")
                    // The temp file's name is the key, then a random part, then the default .tmp
                    // suffix, so readers find it by listing the directory rather than by name.
                    FileOutputStream(file, false).use { stream ->
                        stream.write(data)
                        stream.flush()
                    }
                }
                catch (ex : Exception) {
                    error?.setError(PersistentStorageErrorType.DEVICE_ACCESS_FAILED, ex.message)
                }
            }
            else -> {
                return
            }
        }
    }

    // Returns null when no entry matches or the topic folder is missing.
    private fun getFileDirectory(key: String): File? {
        // Matches on the exact entry name, so a key that contains a path separator never matches.
        return File(context.filesDir, topic).listFiles()?.firstOrNull{it.name == key}
    }
}
