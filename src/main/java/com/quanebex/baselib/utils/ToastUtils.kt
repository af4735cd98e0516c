package com.quanebex.baselib.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtils {

    private val handler = Handler(Looper.getMainLooper())
    private var toast: Toast? = null
    private var gravity = -1
    private var xOffset = 0
    private var yOffset = 0

    /**
     * Shows text briefly, replacing a toast still on screen. Safe to call off the main thread.
     */
    @JvmStatic
    fun showShort(text: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { showShort(text) }
            return
        }
        toast?.cancel()
        toast = Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).apply {
            if (gravity != -1) setGravity(gravity, xOffset, yOffset)
            show()
        }
    }

    /**
     * Sets the position of the toasts shown from now on.
     */
    @JvmStatic
    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        this.gravity = gravity
        this.xOffset = xOffset
        this.yOffset = yOffset
    }
}
