package com.galvemex.remotecontrol;

/** Gives the core read access to the contents embedded in the app. */
public interface EmbeddedContentsProvider {
    FileResult getFileContents(File file);
    DirectoryListing getDirectoryContents(Directory directory, boolean recursive);
    File getFile(String relativePath);
    Directory getDirectory(String relativePath);
}
