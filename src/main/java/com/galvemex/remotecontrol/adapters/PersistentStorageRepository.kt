package com.galvemex.remotecontrol.adapters

import android.content.Context
import com.galvemex.remotecontrol.AppLogger
import com.galvemex.remotecontrol.MessageSeverity
import com.galvemex.remotecontrol.PersistentStorageType
import java.io.File

// A persistent storage facility under a unique prefix for remote control
internal class PersistentStorageRepository(
    private val context: Context,
    private val topicPrefix: String,
    private val logger: AppLogger) : com.galvemex.remotecontrol.PersistentStorageRepository {

    /** Gets a persistent storage with the required topic name.
     * This automatically adds a known prefix for all storages that the remote control requires.
     * A legacy storage without the prefix is moved to the prefixed name if possible.
     * @param type Storage type
     * @param topic A topic for the storage. The same topic name must be always requested for the same storage
     */
    override fun getStorage(type: PersistentStorageType?, topic: String?): com.galvemex.remotecontrol.PersistentStorage {
        // A null type or topic throws IllegalArgumentException instead of returning a storage.
        require(type != null)
        require(topic != null)
        // For example, prefix "rc" and topic "settings" give "rc-settings".
        val prefixedTopic = "$topicPrefix-$topic"
        // Move legacy storage if necessary
        val file = File(context.filesDir, topic)
        val prefixedFile = File(context.filesDir, prefixedTopic)
        // The rename is tried only when legacy data exists and the prefixed storage does not, so
        // an existing prefixed storage is never overwritten.
        if (file.safeExists() && !prefixedFile.safeExists() && !file.safeRenameTo(prefixedFile)) {
            // failed to rename => fall back to legacy storage
            logger.logMessage(MessageSeverity.WARNING,"RemoteControl",
                "getStorage", 40,
                "Failed to move from legacy '${file.path}' to prefixed '${prefixedFile.path}' storage")
            // The legacy data stays readable under the unprefixed topic, and the move is retried
            // on the next call.
            return PersistentStorage(type, topic, context)
        }
        // Use prefixed storage for all future attempts
        return PersistentStorage(type, prefixedTopic, context)
    }

    // File.exists() may throw if the caller does not have a required permission.
    // treat this as not existing.
    private fun File.safeExists() = try { exists() } catch (_: Exception) { false }

    // A failing rename is treated as not renamed.
    private fun File.safeRenameTo(dest: File) = try { renameTo(dest) } catch (_: Exception) { false }
}
