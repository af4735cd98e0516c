/*
 * Fetches an open code from the service and hands the parsed Entrance to a BaseView. The body is
 * parsed into a NormalObject: success with a non-null obj goes to onSuccess, any other parsed
 * result goes to onError with the server message, and a body that parses to null reaches no view
 * method.
 */
package com.quanebex.entrancelib.mvp.presenter

import com.rensatra.baselib.data.domain.NormalObject
import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.data.domain.Entrance
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.entrancelib.data.impl.WorkServiceImpl
import okhttp3.ResponseBody

class EntranceRoomPresenter : BasePresenter<BaseView>() {

    val service = WorkServiceImpl()

    fun getOpenCode() {
        service.getOpenCode().execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val result: NormalObject<Entrance>? = JsonUtils.json2NormalObject(t.string(), Entrance::class.java)
                result?.let {
                    // A successful response without obj is reported as an error.
                    if (it.success && it.obj != null) {
                        mView.onSuccess(it.obj)
                    } else {
                        mView.onError(it.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        }, mProvider)
    }
}
