package com.quanebex.baselib.utils

import com.google.gson.Gson

object GsonUtils {

    private val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T {
        return gson.fromJson(json, type)
    }
}
