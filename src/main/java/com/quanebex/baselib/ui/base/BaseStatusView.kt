package com.quanebex.baselib.ui.base

/**
 * A view that can also show an empty list and a network failure in place of its content.
 */
interface BaseStatusView : BaseView {
    fun showEmpty()
    fun showNetWorkError()
}
