/*
 * Reads strings, colors and drawables through the Application that Utils.getApp returns, so
 * Utils.init must have run first; ContextCompat serves colors and drawables on older API levels as
 * well.
 */
package com.quanebex.baselib.utils

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * Resources read through the application context.
 */
object ResourceUtils {

    @JvmStatic
    fun getString(@StringRes id: Int): String {
        return Utils.getApp().getString(id)
    }

    @JvmStatic
    fun getColor(@ColorRes id: Int): Int {
        return ContextCompat.getColor(Utils.getApp(), id)
    }

    @JvmStatic
    fun getDrawable(@DrawableRes id: Int): Drawable {
        // The !! turns a null lookup into a NullPointerException, so callers always get a non-null
        // Drawable or an exception.
        return ContextCompat.getDrawable(Utils.getApp(), id)!!
    }
}
