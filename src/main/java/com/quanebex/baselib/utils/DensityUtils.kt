package com.quanebex.baselib.utils

import android.content.Context

object DensityUtils {

    /**
     * dp to px, rounded; without a context the application's metrics are used.
     */
    @JvmStatic
    fun dp2px(context: Context?, dpValue: Float): Int {
        val density = (context ?: Utils.getApp()).resources.displayMetrics.density
        return (dpValue * density + 0.5f).toInt()
    }
}
