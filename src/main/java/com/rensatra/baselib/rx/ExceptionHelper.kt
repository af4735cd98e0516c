package com.rensatra.baselib.rx

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.quanebex.baselib.utils.SPUtils
import com.quanebex.baselib.utils.ToastUtils

/**
 * Handles error codes the server puts in an otherwise well-formed answer.
 */
object ExceptionHelper {

    /** The server's code for a session that is no longer valid. */
    private const val CODE_SESSION_INVALID = "100004"

    /** Several requests may fail together with the same code; they lead to one sign-in screen. */
    @Volatile
    private var lastReLogin = 0L

    fun handleException(code: String) {
        when (code) {
            CODE_SESSION_INVALID -> {
                val now = System.currentTimeMillis()
                if (now - lastReLogin < 2000) return
                lastReLogin = now
                // May be called from a worker thread; the toast and the navigation need the main one.
                Handler(Looper.getMainLooper()).post { reLogin() }
            }
        }
    }

    private fun reLogin() {
        ToastUtils.showShort("登录已失效，请重新登录")
        SPUtils.getInstance().put("isLogin", false)
        // A new task without the screens of the expired session.
        ARouter.getInstance().build("/userCenter/login")
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .navigation()
    }
}
