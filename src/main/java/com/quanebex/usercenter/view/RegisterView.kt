/*
 * The view callbacks for code results and a failed registration.
 */
package com.quanebex.usercenter.view

import com.quanebex.baselib.ui.base.BaseView

interface RegisterView : BaseView {
    fun codeSuccess()

    fun codeFailure()

    fun registerFailure()
}
