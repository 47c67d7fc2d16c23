/*
 * Every setter and getter goes through one SharedPreferences file, named "mmkv", looked up on each
 * access from the application context.
 */
package com.rs.palmbattery.butler.util

import android.content.Context
import android.content.SharedPreferences
import com.rs.palmbattery.butler.app.ZSDCGJMyApplication

/**
 * The app's key-value store. MMKV's native library can't load on the JVM, so the values are kept
 * in SharedPreferences.
 */
object MmkvUtil {

    /**
     * A getter, not a stored value, so it works only after ZSDCGJMyApplication.onCreate has set
     * context.
     */
    private val prefs: SharedPreferences
        get() = ZSDCGJMyApplication.context.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    /**
     * apply writes to disk asynchronously; a read right after already sees the new value in
     * memory.
     */
    fun set(key: String, value: String) = prefs.edit().putString(key, value).apply()
    fun set(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun set(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun set(key: String, value: Float) = prefs.edit().putFloat(key, value).apply()
    fun set(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun setInt(key: String, value: Int) = set(key, value)

    /**
     * Missing keys read as empty, 0, 0L, 0f or false unless a default is passed.
     */
    fun getString(key: String): String = prefs.getString(key, "") ?: ""
    fun getInt(key: String, default: Int = 0) = prefs.getInt(key, default)
    fun getLong(key: String) = prefs.getLong(key, 0L)
    fun getFloat(key: String) = prefs.getFloat(key, 0f)
    fun getBoolean(key: String) = prefs.getBoolean(key, false)
    fun getBooleanNew(key: String) = getBoolean(key)
}
