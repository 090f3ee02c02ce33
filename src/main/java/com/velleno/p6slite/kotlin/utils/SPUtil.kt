/*
 * Wraps one SharedPreferences store behind typed getters and setters: a non-null name opens that
 * private file, and null uses the app's default preferences. Each put call opens its own editor
 * and commits it with apply(). That call queues the disk write asynchronously and returns this, so
 * several puts can be chained. Getters fall back to 0, false, null or a caller's default when a
 * key is absent.
 */
package com.velleno.p6slite.kotlin.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.velleno.p6slite.MyApplication

class SPUtil(spName: String? = null) {
    /**
     * Lazy, so building an SPUtil touches no storage. The file is opened on the first get or put,
     * and that first access needs MyApplication.app to be set.
     */
    private val mSharedPreferences: SharedPreferences by lazy {
        spName?.let {
            MyApplication.app.getSharedPreferences(it, Context.MODE_PRIVATE)
        } ?: PreferenceManager.getDefaultSharedPreferences(MyApplication.app)
    }

    /**
     * putInt("a", 1).putBoolean("b", true) makes two separate commits, one per call, not a single
     * batch.
     */
    fun putString(key: String, value: String) = apply {
        mSharedPreferences.edit().putString(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) = apply {
        mSharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun putInt(key: String, value: Int) = apply {
        mSharedPreferences.edit().putInt(key, value).apply()
    }

    fun putFloat(key: String, value: Float) = apply {
        mSharedPreferences.edit().putFloat(key, value).apply()
    }

    /**
     * An unset key and a stored 0f both read back as 0f.
     */
    fun getFloat(key: String): Float {
        return mSharedPreferences.getFloat(key, 0f)
    }

    fun getString(key: String): String? {
        return mSharedPreferences.getString(key, null)
    }

    /**
     * Reads with a null default and then applies the Elvis operator, so the caller's default is
     * used only when the key is missing.
     */
    fun getString(key: String, default: String): String {
        return mSharedPreferences.getString(key, null) ?: default
    }

    fun getLong(key: String): Long {
        return mSharedPreferences.getLong(key, 0L)
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return mSharedPreferences.getLong(key, defaultValue)
    }

    fun putLong(key: String, value: Long) = apply {
        mSharedPreferences.edit().putLong(key, value).apply()
    }

    fun getBoolean(key: String): Boolean {
        return mSharedPreferences.getBoolean(key, false)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return mSharedPreferences.getBoolean(key, defaultValue)
    }

    fun getInt(key: String): Int {
        return mSharedPreferences.getInt(key, 0)
    }

    fun getInt(key: String, defaultInt: Int): Int {
        return mSharedPreferences.getInt(key, defaultInt)
    }

    /**
     * Stores the whole list as the single string that List.toString() produces, for example
     * listOf("a", "b") becomes "[a, b]".
     */
    fun putList(key: String, value: List<String>) = apply {
        mSharedPreferences.edit().putString(key, value.toString()).apply()
    }

    fun getList(key: String): List<String> {
        // A missing key reads as the empty string, which is then split on commas.
        val str = mSharedPreferences.getString(key, "")!!
        return str.split(",").toList()
    }

    fun remove(key: String) = apply {
        mSharedPreferences.edit().remove(key).apply()
    }
}
