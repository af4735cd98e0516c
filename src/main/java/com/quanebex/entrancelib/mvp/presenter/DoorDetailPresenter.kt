/*
 * Fetches the areas of the door system through WorkServiceImpl and hands the parsed list to the
 * view. The request runs via execute, bound to mProvider, with its callbacks on the main thread.
 */
package com.quanebex.entrancelib.mvp.presenter

import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.entrancelib.data.impl.WorkServiceImpl
import okhttp3.ResponseBody

class DoorDetailPresenter : BasePresenter<BaseView>() {

    val service = WorkServiceImpl()

    /**
     * Areas of the door system ("ACS"); the view gets them as a MutableList<Area>.
     */
    fun getSystemArea() {
        service.getSystemArea("ACS").execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                // When parsing returns null, this method calls neither onSuccess nor onError.
                val result = JsonUtils.json2List(t.string(), Area::class.java)
                result?.let {
                    // A successful answer with a null obj goes to onError with the server message.
                    if (it.success && it.obj != null) {
                        mView.onSuccess(it.obj)
                    } else {
                        mView.onError(it.message.message)
                    }
                }
            }
        }, mProvider)
    }
}
