package com.quanebex.entrancelib.mvp.presenter

import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.baselib.utils.LogUtils
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.entrancelib.data.impl.WorkServiceImpl
import okhttp3.ResponseBody

class LightArrayPresenter : BasePresenter<BaseView>() {

    val service = WorkServiceImpl()

    fun getSystemArea() {
        // The code "ILS" is fixed here, so callers cannot ask for another system's areas.
        service.getSystemArea("ILS").execute(object : BaseObserver<ResponseBody>(mView as BaseView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val result = JsonUtils.json2List(t.string(), Area::class.java)
                result?.let {
                    if (it.success && it.obj != null) {
                        mView.onSuccess(it.obj!!)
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


    /**
     * isEdit is never sent. It is only echoed back through onSuccess so the view can tell which
     * action finished.
     */
    fun createGroup(data: HashMap<String, Any>, isEdit: Boolean) {
        service.createGroup(data).execute(object : BaseObserver<ResponseBody>(mView as BaseView) {

            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                // Only the success flag decides the outcome; no payload is read from the reply.
                val result = JsonUtils.json2SimpleObject(t.string())
                result?.let {
                    if (it.success) {
                        mView.onSuccess(isEdit)
                    } else {
                        mView.onError(it.message.message)
                    }
                }
            }

            // Transport errors are logged after the base observer's handling, and the view gets no
            // extra callback.
            override fun onError(e: Throwable) {
                super.onError(e)
                LogUtils.e(e)
            }
        }, mProvider)
    }
}
