package com.galvemex.remotecontrol.adapters

import android.content.res.AssetManager
import com.galvemex.remotecontrol.LogLevel
import com.galvemex.remotecontrol.PlatformLogger
import java.io.IOException

/**
 * Reads the app's assets for the embedded contents of the core.
 */
class AssetFileProvider(private val assets: AssetManager, private val logger: PlatformLogger) {

    /**
     * The whole contents of the asset at [relativePath]; throws FileNotFoundException if there is
     * none.
     */
    fun readFile(relativePath: String): ByteArray = assets.open(relativePath).use { it.readBytes() }

    /**
     * The names of the entries of the asset directory at [relativePath]; empty for a file or a
     * missing directory.
     */
    fun list(relativePath: String): Array<String> = try {
        assets.list(relativePath) ?: emptyArray()
    } catch (e: IOException) {
        logger.log(LogLevel.WARNING, "Cannot list assets at $relativePath: ${e.message}")
        emptyArray()
    }
}
