package com.galvemex.platformabstraction.embeddedcontents

/**
 * An embedded file: its name and its path relative to the embedded contents root.
 */
data class File(val name: String, val relativePath: String)
