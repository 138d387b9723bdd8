/*
 * Bridges remote-control embedded-contents requests to a platform provider. Each call converts the
 * incoming File or Directory to the platform type by name and relative path, queries the provider,
 * and converts the results back. The private converters map files, directories and error codes
 * field by field, so neither side sees the other's types.
 */
package com.galvemex.remotecontrol

class GlueEmbeddedContentsProvider(val provider: com.galvemex.platformabstraction.embeddedcontents.EmbeddedContentsProvider) : EmbeddedContentsProvider {

    override fun getFileContents(file: File?): FileResult {
        // A null file throws IllegalArgumentException before the provider is queried.
        require(file != null)
        val fileResult = provider.getFileContents(toFile(file))
        // The contents pass through as returned, and only the error code is translated.
        return FileResult(fileResult.contents, toRCErrorCode(fileResult.error))
    }

    override fun getDirectoryContents(directory: Directory?, recursive: Boolean): DirectoryListing {
        require(directory != null)
        val directoryListing = provider.getDirectoryContents(toDirectory(directory), recursive)
        // Files and directories go into two separate new lists, each in the provider's order.
        return DirectoryListing(
            ArrayList(directoryListing.files.map { toRCFile(it) }),
            ArrayList(directoryListing.directories.map { toRCDirectory(it) })
        )
    }

    override fun getFile(relativePath: String?): File {
        // The relative path reaches the provider as given, even when null.
        return toRCFile(provider.getFile(relativePath))
    }

    override fun getDirectory(relativePath: String?): Directory {
        return toRCDirectory(provider.getDirectory(relativePath))
    }

    private fun toRCDirectory(directory: com.galvemex.platformabstraction.embeddedcontents.Directory): Directory {
        return Directory(directory.name, directory.relativePath)
    }

    private fun toRCFile(file: com.galvemex.platformabstraction.embeddedcontents.File): File {
        return File(file.name, file.relativePath)
    }

    private fun toDirectory(directory: Directory): com.galvemex.platformabstraction.embeddedcontents.Directory {
        return com.galvemex.platformabstraction.embeddedcontents.Directory(directory.name, directory.relativePath)
    }

    private fun toFile(file: File): com.galvemex.platformabstraction.embeddedcontents.File {
        return com.galvemex.platformabstraction.embeddedcontents.File(file.name, file.relativePath)
    }

    private fun toRCErrorCode(code: com.galvemex.platformabstraction.embeddedcontents.ErrorCode): ErrorCode {
        // This when has no else branch, so a new platform error code needs a mapping here before
        // the code compiles.
        return when (code) {
            com.galvemex.platformabstraction.embeddedcontents.ErrorCode.NONE -> ErrorCode.NONE
            com.galvemex.platformabstraction.embeddedcontents.ErrorCode.FILE_NOT_FOUND -> ErrorCode.FILE_NOT_FOUND
            com.galvemex.platformabstraction.embeddedcontents.ErrorCode.FILE_READ_FAILED -> ErrorCode.FILE_READ_FAILED
        }
    }
}
