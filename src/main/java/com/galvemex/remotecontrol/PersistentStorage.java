/*
 * Every method takes a key and a PersistentStorageError meant to receive its failure; readElement
 * returns the stored bytes.
 */
package com.galvemex.remotecontrol;

/** Persistent storage of byte blobs per key. */
public interface PersistentStorage {
    boolean hasElement(String key, PersistentStorageError error);
    void deleteElement(String key, PersistentStorageError error);
    byte[] readElement(String key, PersistentStorageError error);
    void writeElement(String key, byte[] data, PersistentStorageError error);
}
