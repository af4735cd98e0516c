/*
 * Requests door lists, visitor pass history, collected doors, a collect action and a visitor
 * application through one WorkServiceImpl, and turns each JSON reply into calls on the attached
 * BaseStatusView. Each method hands a service call and a BaseObserver built with mView to execute,
 * together with mProvider, so mView must already be attached when a method runs. Inside onNext the
 * body is read as text and parsed by JsonUtils. If parsing yields null, nothing is sent to the
 * view. List replies branch into error, empty or success, while the two action methods show a
 * dialog first and report only success or error.
 */
package com.quanebex.entrancelib.mvp.presenter

import com.rensatra.baselib.data.domain.NormalObject
import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseStatusView
import com.quanebex.entrancelib.data.domain.VisitorHistory
import com.quanebex.entrancelib.data.impl.WorkServiceImpl
import okhttp3.ResponseBody

/**
 * Loads door lists, visitor history and collected doors, sends visitor applications, and sends
 * the results to a BaseStatusView.
 */
class OpenDoorPresenter : BasePresenter<BaseStatusView>() {
    /**
     * One service instance is shared by all five requests of this presenter.
     */
    val service = WorkServiceImpl()

    /**
     * 获取所以门禁列表
     */
    fun getAllDoor(requestMap: RequestData) {
        execute(service.getAllDoor(requestMap), object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                // OkHttp's ResponseBody.string() consumes the stream, so the text is read once
                // here and only this copy is parsed.
                val body = t.string()
                val data = JsonUtils.json2PageList(body, LightDevice::class.java)
                data?.apply {
                    // When success is false, the view gets both showNetWorkError and the server's
                    // message text through onError.
                    if (success) {
                        // A successful reply with no obj is treated as a network error here, while
                        // getCollectDoor treats the same case as empty.
                        if (obj == null) {
                            mView.showNetWorkError()
                        } else {
                            // A page whose list is null or has zero items shows the empty state
                            // instead of passing an empty page to onSuccess.
                            if (obj.list.isNullOrEmpty()) {
                                mView.showEmpty()
                            } else {
                                mView.onSuccess(obj)
                            }
                        }
                    } else {
                        mView.showNetWorkError()
                        mView.onError(message.message)
                    }
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        },mProvider)
    }

    /**
     * 获取访客通行记录
     */
    fun getVisitorHistory(requestMap: RequestData) {
        execute(service.getVisitorHistory(requestMap), object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val body = t.string()
                // The branching matches getAllDoor, except that rows are parsed as VisitorHistory
                // instead of LightDevice.
                val data = JsonUtils.json2PageList(body, VisitorHistory::class.java)
                data?.apply {
                    if (success) {
                        if (obj == null) {
                            mView.showNetWorkError()
                        } else {
                            if (obj.list.isNullOrEmpty()) {
                                mView.showEmpty()
                            } else {
                                mView.onSuccess(obj)
                            }
                        }
                    } else {
                        mView.showNetWorkError()
                        mView.onError(message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        },mProvider)
    }

    /**
     * 获取收藏的门禁
     */
    fun getCollectDoor(requestMap: RequestData) {
        execute(service.getCollectDoor(requestMap), object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val body = t.string()
                val data = JsonUtils.json2PageList(body, LightDevice::class.java)
                data?.apply {
                    if (success) {
                        // Here a null obj and an empty list both count as no collected doors, so a
                        // successful reply never reaches showNetWorkError.
                        if (obj == null || obj.list.isNullOrEmpty()) {
                            mView.showEmpty()
                        } else {
                            mView.onSuccess(obj)
                        }
                    } else {
                        mView.showNetWorkError()
                        mView.onError(message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        },mProvider)
    }

    /**
     * 收藏
     */
    fun collect(data: HashMap<String, Any>) {
        // The dialog is requested before the call is handed to execute, unlike in the three list
        // loaders.
        mView.showDialog()
        execute(service.postCollect(data), object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val body = t.string()
                // This local data shadows the request map parameter and holds the parsed simple
                // reply.
                val data = JsonUtils.json2SimpleObject(body)
                data?.apply {
                    if (success) {
                        // Success sends a fixed text rather than anything from the reply. Failure
                        // sends only onError, without showNetWorkError.
                        mView.onSuccess("操作成功")
                    } else {
                        mView.onError(message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        },mProvider)
    }

    /**
     * 访客申请，成功后返回该申请（含通行证页面地址）
     */
    fun getVisitor(data: HashMap<String, Any>) {
        mView.showDialog()
        execute(service.getVisitor(data), object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val result: NormalObject<VisitorHistory>? =
                    JsonUtils.json2NormalObject(t.string(), VisitorHistory::class.java)
                result?.apply {
                    // Both success and a non-null obj are required. For example, a reply with
                    // success true and obj null goes to onError with message.message, not to
                    // onSuccess.
                    if (success && obj != null) {
                        mView.onSuccess(obj)
                    } else {
                        mView.onError(message.message)
                    }
                }
            }
        },mProvider)
    }

}
