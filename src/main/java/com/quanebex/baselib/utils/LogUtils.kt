package com.quanebex.baselib.utils

import android.util.Log

object LogUtils {

    private const val TAG = "LogUtils"

    /**
     * Logs the values, comma-separated, at error level; a Throwable is logged with its stack trace.
     */
    @JvmStatic
    fun e(vararg contents: Any?) {
        Log.e(TAG, contents.joinToString(", ") { if (it is Throwable) Log.getStackTraceString(it) else it.toString() })
    }
}
