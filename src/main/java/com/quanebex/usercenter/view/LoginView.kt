/*
 * Callbacks a login screen receives: success, a failure with a message, or an error.
 */
package com.quanebex.usercenter.view

import com.quanebex.baselib.ui.base.BaseView

interface LoginView : BaseView {
    fun loginSuccess()

    fun loginFailure(msg: String)

    fun loginError()
}
