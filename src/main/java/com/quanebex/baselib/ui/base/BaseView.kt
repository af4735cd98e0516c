package com.quanebex.baselib.ui.base

interface BaseView {
    fun onSuccess(any: Any)
    fun onError(text: String)
    fun showDialog()
    fun hideDialog()
}
