package com.quanebex.baselib.utils

import android.content.SharedPreferences

/**
 * Static access to the SPUtils store.
 */
object SPStaticUtils {

    private val sp: SharedPreferences
        get() = SPUtils.getInstance().sp

    /**
     * Returns "" when the key is absent.
     */
    @JvmStatic
    fun getString(key: String): String {
        return sp.getString(key, "") ?: ""
    }

    @JvmStatic
    fun put(key: String, value: String?) {
        sp.edit().putString(key, value).apply()
    }

    /**
     * A copy is stored: SharedPreferences would skip the write if handed the same (mutated) set
     * again.
     */
    @JvmStatic
    fun put(key: String, value: Set<String>) {
        sp.edit().putStringSet(key, HashSet(value)).apply()
    }

    /**
     * Returns an empty set when the key is absent; the result is a copy the caller may change.
     */
    @JvmStatic
    fun getStringSet(key: String): Set<String> {
        return HashSet(sp.getStringSet(key, null) ?: emptySet())
    }

    @JvmStatic
    fun clear() {
        sp.edit().clear().apply()
    }
}
