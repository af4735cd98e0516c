package com.quanebex.baselib.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /**
     * Date only, e.g. "2024-03-01" (the birthday format).
     */
    @JvmField
    val DEFAULT_SDF3 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    @JvmStatic
    fun milliseconds2String(millis: Long, format: SimpleDateFormat): String {
        // The Date is formatted in the format's time zone, the device default unless changed; with
        // DEFAULT_SDF3 the result is a yyyy-MM-dd date.
        return format.format(Date(millis))
    }

    @JvmStatic
    fun getCurTimeMills(): Long {
        // Wall-clock time in epoch milliseconds, so it can jump if the device clock is changed.
        return System.currentTimeMillis()
    }
}
