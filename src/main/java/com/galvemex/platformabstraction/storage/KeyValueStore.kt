/*
 * Typed key/value store on shared preferences. removeKey and clear write in the background with
 * apply. Each store method writes at once with commit and returns whether the write succeeded.
 */
package com.galvemex.platformabstraction.storage

import android.content.SharedPreferences
import java.util.Date

/**
 * Key/value store on shared preferences; dates are kept as milliseconds since the epoch.
 */
class KeyValueStore(private val preferences: SharedPreferences) {

    /**
     * Copies the keys into a new list, so changing the result leaves the preferences untouched.
     */
    val allKeys: ArrayList<String>
        get() = ArrayList(preferences.all.keys)

    fun hasKey(key: String?): Boolean = preferences.contains(key)

    fun removeKey(key: String?) {
        preferences.edit().remove(key).apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
    }

    fun retrieveBool(key: String?, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun storeBool(key: String?, value: Boolean): Boolean = preferences.edit().putBoolean(key, value).commit()

    /**
     * A stored or default null comes back as the empty string.
     */
    fun retrieveString(key: String?, defaultValue: String?): String = preferences.getString(key, defaultValue) ?: ""

    fun storeString(key: String?, value: String?): Boolean = preferences.edit().putString(key, value).commit()

    /**
     * The default applies only when the key is absent; if the default is null too, the result is
     * Date(0), the epoch.
     */
    fun retrieveDate(key: String?, defaultValue: Date?): Date =
        if (preferences.contains(key)) Date(preferences.getLong(key, 0)) else defaultValue ?: Date(0)

    /**
     * Storing null removes the key, so a later retrieveDate returns its default.
     */
    fun storeDate(key: String?, date: Date?): Boolean =
        if (date == null) preferences.edit().remove(key).commit() else preferences.edit().putLong(key, date.time).commit()
}
