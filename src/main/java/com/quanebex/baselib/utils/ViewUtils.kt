package com.quanebex.baselib.utils

import android.view.View
import android.view.ViewGroup

object ViewUtils {

    /**
     * Sets the view's margins in px; does nothing if its layout params carry no margins.
     */
    @JvmStatic
    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        lp.setMargins(left, top, right, bottom)
        view.requestLayout()
    }
}
