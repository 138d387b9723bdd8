package com.galvemex.remotecontrol;

/** Gives the core its persistent storages. */
public interface PersistentStorageRepository {
    PersistentStorage getStorage(PersistentStorageType type, String topic);
}
