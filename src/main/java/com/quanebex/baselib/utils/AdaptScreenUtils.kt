package com.quanebex.baselib.utils

import android.content.res.Resources

object AdaptScreenUtils {

    /**
     * Scales the "pt" unit so that designWidth pt span the screen width (750 pt = full width);
     * dp and sp are left alone.
     */
    @JvmStatic
    fun adaptWidth(resources: Resources, designWidth: Int): Resources {
        val dm = resources.displayMetrics
        dm.xdpi = dm.widthPixels * 72f / designWidth
        return resources
    }
}
