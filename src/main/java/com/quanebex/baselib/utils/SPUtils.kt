package com.quanebex.baselib.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences store of the app. SPStaticUtils works on the same store.
 */
class SPUtils private constructor() {

    internal val sp: SharedPreferences =
        Utils.getApp().getSharedPreferences("spUtils", Context.MODE_PRIVATE)

    /**
     * Returns "" when the key is absent.
     */
    fun getString(key: String): String {
        return sp.getString(key, "") ?: ""
    }

    fun put(key: String, value: String?) {
        sp.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    companion object {
        private val spUtils: SPUtils by lazy { SPUtils() }

        @JvmStatic
        fun getInstance(): SPUtils = spUtils
    }
}
