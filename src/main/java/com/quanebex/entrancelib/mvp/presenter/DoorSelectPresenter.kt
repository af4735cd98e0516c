/*
 * Loads paged lists of lights, doors and video devices, plus a scene list, through one
 * WorkServiceImpl and routes each outcome to a BaseStatusView. Each method hands the service's
 * Observable to execute together with a BaseObserver bound to mView and with mProvider; onNext
 * reads the ResponseBody as text and parses it with JsonUtils. The three device calls share one
 * decision ladder: an unsuccessful response, or a successful one with a null obj, shows the
 * network-error state; a null or empty list shows the empty state; anything else goes to
 * onSuccess. The scene call skips the empty check and only reports success or the server message.
 */
package com.quanebex.entrancelib.mvp.presenter

import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.ListObject
import com.quanebex.baselib.network.domain.PageListObject
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseStatusView
import com.quanebex.entrancelib.data.domain.Scene
import com.quanebex.entrancelib.data.impl.WorkServiceImpl
import okhttp3.ResponseBody

class DoorSelectPresenter : BasePresenter<BaseStatusView>() {

    /**
     * A single service instance serves all four requests; it is created with the presenter.
     */
    val service = WorkServiceImpl()

    fun getAllLight(requestMap: RequestData) {
        service.getAllLight(requestMap).execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                // ResponseBody.string() can be read only once, so the text is consumed here and
                // parsed at once; if the parser returns null, body?.let skips the block and the
                // view gets no call.
                val body: PageListObject<LightDevice>? = JsonUtils.json2PageList(t.string(), LightDevice::class.java)
                body?.let {
                    if (it.success) {
                        // A successful response with no obj is shown as a network error, not as an
                        // empty result.
                        if (it.obj == null) {
                            mView.showNetWorkError()
                        } else {
                            // isNullOrEmpty covers both a missing list and a zero-length one: obj
                            // with list = [] leads to showEmpty, not onSuccess.
                            if (it.obj.list.isNullOrEmpty()) {
                                mView.showEmpty()
                            } else {
                                // The whole page object is passed on, not just it.obj.list.
                                mView.onSuccess(it.obj)
                            }
                        }
                    } else {
                        // Both the error state and the server's message reach the view, in this
                        // order.
                        mView.showNetWorkError()
                        mView.onError(it.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Beyond super.onError, a request failure only switches the view to the error
                // state; no message text is passed.
                mView.showNetWorkError()
            }
        }, mProvider)
    }

    fun getAllDoor(requestMap: RequestData) {
        service.getAllDoor(requestMap).execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                // Door results are parsed as LightDevice pages and go through the same ladder as
                // getAllLight.
                val body: PageListObject<LightDevice>? = JsonUtils.json2PageList(t.string(), LightDevice::class.java)
                body?.let {
                    if (it.success) {
                        if (it.obj == null) {
                            mView.showNetWorkError()
                        } else {
                            if (it.obj.list.isNullOrEmpty()) {
                                mView.showEmpty()
                            } else {
                                mView.onSuccess(it.obj)
                            }
                        }
                    } else {
                        mView.showNetWorkError()
                        mView.onError(it.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView.showNetWorkError()
            }
        }, mProvider)
    }

    fun getAllVideo(data:RequestData) {
        service.getAllVideo(data).execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                // Video results use the same LightDevice parsing and ladder.
                val body: PageListObject<LightDevice>? = JsonUtils.json2PageList(t.string(), LightDevice::class.java)
                body?.let {
                    if (it.success) {
                        if (it.obj == null) {
                            mView.showNetWorkError()
                        } else {
                            if (it.obj.list.isNullOrEmpty()) {
                                mView.showEmpty()
                            } else {
                                mView.onSuccess(it.obj)
                            }
                        }
                    } else {
                        mView.showNetWorkError()
                        mView.onError(it.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView.showNetWorkError()
            }
        }, mProvider)
    }

    fun getAllScene(requestMap: RequestData) {
        service.getAllScene(requestMap).execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                // Scenes come back as a flat ListObject, with no page wrapper.
                val body: ListObject<Scene>? = JsonUtils.json2List(t.string(), Scene::class.java)
                body?.let {
                    // Unlike the device calls, an empty scene list counts as success; only a false
                    // success flag or a null obj leads to onError.
                    if (it.success && it.obj != null) {
                        mView.onSuccess(it.obj)
                    } else {
                        mView.onError(it.message.message)
                    }
                }
            }

            // No view method is called here apart from whatever super.onError does.
            override fun onError(e: Throwable) {
                super.onError(e)
            }
        }, mProvider)
    }
}
