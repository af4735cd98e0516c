/*
 * Builds reusable ObservableTransformers that run upstream work on the RxJava io scheduler,
 * deliver results on the Android main thread and tie the stream to a component's lifecycle through
 * RxLifecycle. Callers apply one with compose(). The _ex variants also replace each error with the
 * result of ExceptionEngine.handleException, with one overload for an activity and one for a
 * fragment.
 */
package com.quanebex.baselib.network

import com.quanebex.baselib.network.rx.ExceptionEngine
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.components.support.RxFragment
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {

    /**
     * Plain activity variant: errors reach the subscriber unchanged. bindToLifecycle ends the
     * stream at the lifecycle event that matches the one where it was subscribed, so emissions
     * stop once the activity moves past that point.
     */
    fun <T> io_main(mContext: RxAppCompatActivity): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
                    .compose(mContext.bindToLifecycle())
        }
    }

    /**
     * Same as io_main, but every error is swapped for what ExceptionEngine.handleException
     * returns. This mapping sits after observeOn, so it runs on the main thread.
     */
    fun <T> io_main_ex(mContext: RxAppCompatActivity): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
                    .compose(mContext.bindToLifecycle())
                    .onErrorResumeNext { throwable: Throwable ->
                        Observable.error<T>(ExceptionEngine.handleException(throwable))
                    }
        }
    }


    /**
     * Fragment counterpart of the activity io_main_ex: the lifecycle binding follows the
     * fragment's own events, not its host activity's.
     */
    fun <T> io_main_ex(mContext: RxFragment): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
                    .compose(mContext.bindToLifecycle())
                    .onErrorResumeNext { throwable: Throwable ->
                        Observable.error<T>(ExceptionEngine.handleException(throwable))
                    }
        }
    }

}
