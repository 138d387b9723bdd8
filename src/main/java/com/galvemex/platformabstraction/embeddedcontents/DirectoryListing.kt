package com.galvemex.platformabstraction.embeddedcontents

/**
 * Files and sub directories of an embedded directory.
 */
data class DirectoryListing(val files: List<File>, val directories: List<Directory>)
