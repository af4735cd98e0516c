package com.rensatra.baselib.ui.base

import android.os.Bundle
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.baselib.utils.ToastUtils
import com.rensatra.baselib.widget.dialog.ProgressDialog
import com.trello.rxlifecycle2.components.support.RxFragment

/**
 * Fragment with a presenter. The presenter is made and attached in onCreate, before any view is
 * created, since subclasses build their views in onCreateView without calling super.
 */
abstract class BaseMvpFragment<T : BasePresenter<*>> : RxFragment(), BaseView {

    lateinit var mPresenter: T
    private var mProgressView: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenterAndView()
        mPresenter.mProvider = this
        mPresenter.mContext = activity
        mProgressView = ProgressDialog(requireActivity())
    }

    abstract fun initPresenterAndView()

    fun toast(text: String) {
        ToastUtils.showShort(text)
    }

    override fun onError(text: String) {
        ToastUtils.showShort(text)
    }

    override fun showDialog() {
        mProgressView?.showLoading()
    }

    override fun hideDialog() {
        mProgressView?.hideLoading()
    }

    override fun onDestroy() {
        // Detached first, so late presenter callbacks see isAttach() as false.
        mPresenter.destroyView()
        mProgressView?.hideLoading()
        mProgressView = null
        super.onDestroy()
    }
}
