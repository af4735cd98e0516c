/*
 * Loads video device pages, favourites, stream addresses and areas through WorkServiceImpl and
 * reports each outcome to the attached BaseStatusView. Each method hands a service Observable to
 * execute with a BaseObserver bound to mView and mProvider. In onNext the body is read as text,
 * parsed by JsonUtils, and the result picks one view callback: onSuccess, showEmpty,
 * showNetWorkError or onError. mView is used directly, so a view must be attached before any
 * request starts.
 */
package com.quanebex.entrancelib.mvp.presenter

import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseStatusView
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.entrancelib.data.impl.WorkServiceImpl

import okhttp3.ResponseBody

class VideoRoomPresenter : BasePresenter<BaseStatusView>(){
    /**
     * One service instance is created per presenter and used by every request below.
     */
    val service = WorkServiceImpl()

    fun getAllVideo(data: RequestData){
        execute(service.getAllVideo(data),object :BaseObserver<ResponseBody>(mView ){
            override fun onNext(t: ResponseBody) {
                // An OkHttp ResponseBody can be read only once, so the text is taken here and only
                // the parsed copy is used afterwards.
                val json = t.string()
                val response = JsonUtils.json2PageList(json, LightDevice::class.java)
                // If parsing yields null, no view callback runs from onNext and the screen keeps
                // its current state.
                response?.let {
                    if (it.success) {//返回正确的结果
                        // Here a successful reply with no page object is shown as a network error,
                        // whereas getCollectVideo shows the empty state for the same case.
                        if (response.obj == null){
                            mView.showNetWorkError()
                        }else{
                            // A page object whose list is null or has zero items shows the empty
                            // state instead of passing an empty page to onSuccess.
                            if (response.obj.list.isNullOrEmpty()){
                                mView.showEmpty()
                            }else{
                                mView.onSuccess(response.obj)
                            }
                        }
                    } else {
                        // A failed reply sets the error state first and then passes on the
                        // server's message text.
                        mView.showNetWorkError()
                        mView.onError(it.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                // The base observer's error handling runs first, and then the view is switched to
                // its network error state.
                super.onError(e)
                mView.showNetWorkError()
            }
        },mProvider)
    }

    fun getCollectVideo(data: RequestData){
        execute(service.getCollectVideo(data),object :BaseObserver<ResponseBody>(mView ){
            override fun onNext(t: ResponseBody) {
                val json = t.string()
                val response = JsonUtils.json2PageList(json, LightDevice::class.java)
                response?.let {
                    if (it.success) {//返回正确的结果
                        // Either a missing page object or a page with no items counts as an empty
                        // result.
                        if (response.obj == null || response.obj.list.isNullOrEmpty()){
                            mView.showEmpty()
                        }else{
                            mView.onSuccess(response.obj)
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
        },mProvider)
    }

    fun collect(data: HashMap<String,Any>){
        // The dialog is shown before the request is sent, and onError below only delegates to the
        // base observer.
        mView.showDialog()
        execute(service.postCollect(data),object :BaseObserver<ResponseBody>(mView ){
            override fun onNext(t: ResponseBody) {
                val json = t.string()
                val response = JsonUtils.json2SimpleObject(json)
                response?.let {
                    if (it.success) {//返回正确的结果
                        // Success reports a fixed message string rather than any data from the
                        // reply.
                        mView.onSuccess("操作成功")
                    } else {
                        mView.onError(it.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        },mProvider)
    }

    fun getVideoURL(data: HashMap<String,Any>){
        mView.showDialog()
        execute(service.getVideoURL(data),object :BaseObserver<ResponseBody>(mView ){
            override fun onNext(t: ResponseBody) {
                val json = t.string()
                // The stream address is the reply's data string.
                val response = JsonUtils.json2NormalString(json, String::class.java)
                response?.let {
                    // A reply marked successful but with a null or blank address still goes to
                    // onError with the server's message.
                    if (it.success && !it.obj.isNullOrBlank()) {
                        mView.onSuccess(it.obj)
                    } else {
                        mView.onError(it.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        },mProvider)
    }


    fun getSystemArea(){
        // The area request always sends the same fixed code.
        execute(service.getSystemArea("VSCS"),object :BaseObserver<ResponseBody>(mView ){
            override fun onNext(t: ResponseBody) {
                val json = t.string()
                val response = JsonUtils.json2List(json, Area::class.java)
                response?.let {
                    // An empty area list still counts as success here; only a null list goes to
                    // onError.
                    if (it.success && it.obj != null) {//返回正确的结果
                        mView.onSuccess(it.obj)
                    } else {
                        mView.onError(it.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        },mProvider)
    }
}
