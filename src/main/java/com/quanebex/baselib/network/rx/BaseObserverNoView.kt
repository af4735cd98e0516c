package com.quanebex.baselib.network.rx

import com.quanebex.baselib.utils.LogUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer for requests that have no view to report to: failures are only logged.
 */
open class BaseObserverNoView<T> : Observer<T> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T & Any) {
    }

    override fun onError(e: Throwable) {
        LogUtils.e(e.message)
    }

    override fun onComplete() {
    }
}
