/*
 * Holds a view attached through attachView, plus a context and a lifecycle provider that the
 * owning activity fills in. mView unwraps the nullable view, so it works only between attachView
 * and destroyView. checkNetWork reports a missing connection through mView and returns false.
 */
package com.quanebex.baselib.ui.base

import android.content.Context
import com.quanebex.baselib.utils.NetworkUtils
import com.trello.rxlifecycle2.LifecycleProvider

open class BasePresenter<T : BaseView> {

    private var view: T? = null
    val mView: T get() = view!!
    var mContext: Context? = null
    lateinit var mProvider: LifecycleProvider<*>

    fun checkNetWork(): Boolean {
        if (!NetworkUtils.isConnected()) {
            // mView throws if this runs before attachView or after destroyView.
            mView.onError("网络未连接")
            return false
        }
        return true
    }

    fun attachView(view: T) {
        this.view = view
    }

    fun isAttach(): Boolean {
        return null != view
    }

    fun destroyView() {
        if (isAttach()) {
            view = null
        }
        mContext = null
    }

}
