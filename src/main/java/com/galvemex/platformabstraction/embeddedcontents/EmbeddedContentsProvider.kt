/*
 * Serves asset files by a path relative to the asset root, and reports read failures as error
 * codes instead of exceptions. getFile and getDirectory only build values from a path string and
 * never touch the assets. getFileContents reads bytes through the asset file provider.
 * getDirectoryContents walks the provider's listings through collect, which fills two shared lists
 * in place.
 */
package com.galvemex.platformabstraction.embeddedcontents

import com.galvemex.platformabstraction.logging.LogLevel
import com.galvemex.platformabstraction.logging.PlatformLogger
import com.galvemex.remotecontrol.adapters.AssetFileProvider
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Read access to the contents embedded in the app (its assets), by path relative to their root.
 */
class EmbeddedContentsProvider(private val fileProvider: AssetFileProvider, private val logger: PlatformLogger) {

    fun getFileContents(file: File): FileResult {
        // FileNotFoundException is a subclass of IOException, so it must be caught first;
        // otherwise a missing file would be reported as FILE_READ_FAILED. In both failure cases
        // the contents are null.
        return try {
            FileResult(fileProvider.readFile(file.relativePath), ErrorCode.NONE)
        } catch (e: FileNotFoundException) {
            logger.log(LogLevel.WARNING, "Embedded file not found: ${file.relativePath}")
            FileResult(null, ErrorCode.FILE_NOT_FOUND)
        } catch (e: IOException) {
            logger.log(LogLevel.ERROR, "Embedded file not readable: ${file.relativePath}: ${e.message}")
            FileResult(null, ErrorCode.FILE_READ_FAILED)
        }
    }

    fun getDirectoryContents(directory: Directory, recursive: Boolean): DirectoryListing {
        val files = mutableListOf<File>()
        val directories = mutableListOf<Directory>()
        collect(directory.relativePath, recursive, files, directories)
        return DirectoryListing(files, directories)
    }

    /**
     * A null path becomes empty. The name is the part after the last slash, so "fonts/a.ttf" gives
     * "a.ttf", and a path with no slash is its own name.
     */
    fun getFile(relativePath: String?): File {
        val path = relativePath ?: ""
        return File(path.substringAfterLast('/'), path)
    }

    fun getDirectory(relativePath: String?): Directory {
        // Trailing slashes are trimmed first, so "presets/" gives the name "presets" and not an
        // empty name.
        val path = relativePath?.trimEnd('/') ?: ""
        return Directory(path.substringAfterLast('/'), path)
    }

    /**
     * Walks depth first, adding each directory before its children. Every entry costs a second
     * list call to tell a directory from a file.
     */
    private fun collect(path: String, recursive: Boolean, files: MutableList<File>, directories: MutableList<Directory>) {
        for (name in fileProvider.list(path)) {
            // The root is the empty path, so its children get no leading slash.
            val childPath = if (path.isEmpty()) name else "$path/$name"
            // An asset directory is never empty, so an entry with children is a directory.
            if (fileProvider.list(childPath).isNotEmpty()) {
                directories += Directory(name, childPath)
                if (recursive) {
                    collect(childPath, true, files, directories)
                }
            } else {
                files += File(name, childPath)
            }
        }
    }
}
