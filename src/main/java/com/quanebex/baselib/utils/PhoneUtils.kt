package com.quanebex.baselib.utils

import android.os.Build

object PhoneUtils {

    /**
     * Model and Android version, e.g. "Pixel 7 Android 14". Characters an HTTP header cannot
     * carry are dropped, since the value is sent as the clientKey header.
     */
    @JvmStatic
    fun getPhoneVersion(): String {
        val text = "${Build.MODEL} Android ${Build.VERSION.RELEASE}"
        return text.filter { it in ' '..'~' }
    }
}
