package com.rensatra.baselib.rx

import com.google.gson.JsonParseException
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.baselib.utils.LogUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Observer for requests made on behalf of a screen: when the request ends (completed or failed)
 * the view's loading dialog is hidden, and a failure is reported to the view as a message.
 */
open class BaseObserver<T>(private val view: BaseView?) : Observer<T> {

    override fun onSubscribe(d: Disposable) {
    }

    /**
     * Subclasses handle the result; the base has nothing to do with it.
     */
    override fun onNext(t: T & Any) {
    }

    override fun onError(e: Throwable) {
        LogUtils.e(e)
        view?.hideDialog()
        view?.onError(errorMessage(e))
    }

    override fun onComplete() {
        view?.hideDialog()
    }

    private fun errorMessage(e: Throwable): String = when (e) {
        is UnknownHostException, is ConnectException -> "网络连接失败，请检查网络"
        is SocketTimeoutException -> "网络连接超时，请稍后重试"
        is HttpException -> "服务器异常（${e.code()}）"
        is JsonParseException -> "数据解析错误"
        else -> "请求失败，请稍后重试"
    }
}
