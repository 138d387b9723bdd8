/*
 * Passes every key-value store call straight to a platform KeyValueStore and returns its results
 * unchanged. Keys, defaults and values reach the platform store as given, nulls included.
 */
package com.galvemex.remotecontrol

import java.util.Date

class GlueKeyValueStore(val store: com.galvemex.platformabstraction.storage.KeyValueStore) : KeyValueStore {

    override fun hasKey(key: String?): Boolean {
        return store.hasKey(key)
    }

    override fun removeKey(key: String?) {
        store.removeKey(key)
    }

    override fun clear() {
        store.clear()
    }

    override fun retrieveBool(key: String?, defaultValue: Boolean): Boolean {
        return store.retrieveBool(key, defaultValue)
    }

    override fun storeBool(key: String?, value: Boolean): Boolean {
        // The Boolean result comes from the platform store as is.
        return store.storeBool(key, value)
    }

    override fun retrieveString(key: String?, defaultValue: String?): String {
        return store.retrieveString(key, defaultValue)
    }

    override fun storeString(key: String?, value: String?): Boolean {
        return store.storeString(key, value);
    }

    override fun retrieveDate(key: String?, defaultValue: Date?): Date {
        return store.retrieveDate(key, defaultValue);
    }

    override fun storeDate(key: String?, date: Date?): Boolean {
        return store.storeDate(key, date)
    }

    override fun getAllKeys(): ArrayList<String> {
        // The list is the platform store's allKeys value, returned without changes here.
        return store.allKeys
    }
}
