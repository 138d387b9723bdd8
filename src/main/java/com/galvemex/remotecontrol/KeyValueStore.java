/*
 * Declares typed reads and writes of settings by string key, plus key lookup, removal and listing.
 */
package com.galvemex.remotecontrol;

import java.util.ArrayList;
import java.util.Date;

/** Key/value store the core keeps its settings in. */
public interface KeyValueStore {
    boolean hasKey(String key);
    void removeKey(String key);
    void clear();
    /**
     * Each retrieve method takes a typed fallback alongside the key, and each store method returns
     * a boolean.
     */
    boolean retrieveBool(String key, boolean defaultValue);
    boolean storeBool(String key, boolean value);
    String retrieveString(String key, String defaultValue);
    boolean storeString(String key, String value);
    Date retrieveDate(String key, Date defaultValue);
    boolean storeDate(String key, Date date);
    ArrayList<String> getAllKeys();
}
