/*
 * Wraps the WorkServiceImpl calls used by the search and light screens. Every request runs through
 * execute, bound to mProvider, and its answer reaches the view on the main thread. The four list
 * calls share getPage. collect and commonISRT call showDialog before sending and report back
 * through different callbacks: a String in onSuccess for collect, and controlSuccess or
 * controlFailure for commonISRT.
 */
package com.quanebex.entrancelib.mvp.presenter

import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.entrancelib.data.impl.WorkServiceImpl
import com.quanebex.entrancelib.mvp.view.SearchActivityView
import io.reactivex.Observable
import okhttp3.ResponseBody

/**
 * Searches and lists doors, lights and cameras, collects devices and switches lights.
 */
class SearchPresenter : BasePresenter<SearchActivityView>() {
    /**
     * One service instance per presenter, shared by every call.
     */
    val service = WorkServiceImpl()

    fun getAllDoor(data: RequestData) = getPage(service.getAllDoor(data))

    fun getAllLight(data: RequestData) = getPage(service.getAllLight(data))

    fun getAllVideo(data: RequestData) = getPage(service.getAllVideo(data))

    fun getCollectLight(data: RequestData) = getPage(service.getCollectLight(data))

    /**
     * A page with items goes to onSuccess; an empty page to showEmpty; a failure to showNetWorkError.
     */
    private fun getPage(observable: Observable<ResponseBody>) {
        observable.execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                // Every list endpoint, door and video included, is parsed with LightDevice as the
                // item type.
                val response = JsonUtils.json2PageList(t.string(), LightDevice::class.java)
                if (response == null) {
                    mView.showNetWorkError()
                } else if (!response.success) {
                    // A server refusal shows the network error view and also passes the server
                    // message to onError.
                    mView.showNetWorkError()
                    mView.onError(response.message.message)
                } else if (response.obj?.list.isNullOrEmpty()) {
                    // A success with a null obj or an empty list counts as empty.
                    mView.showEmpty()
                } else {
                    mView.onSuccess(response.obj!!)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // A failed request shows the network error view after BaseObserver's own error
                // handling.
                mView.showNetWorkError()
            }
        }, mProvider)
    }

    /**
     * 收藏/取消收藏: answers onSuccess with a String.
     */
    fun collect(data: HashMap<String, Any>) {
        mView.showDialog()
        service.postCollect(data).execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val response = JsonUtils.json2SimpleObject(t.string())
                // A null parse result produces no callback.
                response?.let {
                    if (it.success) {
                        // This fixed String is what LightFragment's onSuccess takes as a finished
                        // collect.
                        mView.onSuccess("操作成功")
                    } else {
                        mView.onError(it.message.message)
                    }
                }
            }
        }, mProvider)
    }

    /**
     * 灯开关下发: the view hears controlSuccess or controlFailure for the row and requested state.
     */
    fun commonISRT(params: HashMap<String, Any>, position: Int, isChecked: Boolean) {
        mView.showDialog()
        service.commonISRT(params).execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val response = JsonUtils.json2SimpleObject(t.string())
                // A null or unsuccessful parse counts as failure and rolls the switch back; the
                // message is shown only when there is one.
                if (response?.success == true) {
                    mView.controlSuccess(position, isChecked)
                } else {
                    mView.controlFailure(position, isChecked)
                    response?.let { mView.onError(it.message.message) }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // A failed request also rolls the switch back for that row.
                mView.controlFailure(position, isChecked)
            }
        }, mProvider)
    }
}
