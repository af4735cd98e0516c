package com.rensatra.baselib.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.quanebex.baselib.R

/**
 * Loading indicator shown over a screen while a request runs.
 */
class ProgressDialog(private val mContext: Context) : Dialog(mContext, R.style.base_dialog_progress) {

    init {
        setContentView(R.layout.base_dialog_progress)
        setCanceledOnTouchOutside(false)
    }

    fun showLoading() {
        // A screen that is going away cannot show a window.
        if (mContext is Activity && (mContext.isFinishing || mContext.isDestroyed)) return
        if (!isShowing) show()
    }

    fun hideLoading() {
        if (isShowing) dismiss()
    }
}
