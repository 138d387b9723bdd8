package com.galvemex.platformabstraction.embeddedcontents

/**
 * An embedded directory: its name and its path relative to the embedded contents root.
 */
data class Directory(val name: String, val relativePath: String)
