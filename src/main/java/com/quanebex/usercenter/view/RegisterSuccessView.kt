/*
 * Adds one login callback to BaseView for the screen shown after registering.
 */
package com.quanebex.usercenter.view

import com.quanebex.baselib.ui.base.BaseView

interface RegisterSuccessView : BaseView {
    fun login()
}
