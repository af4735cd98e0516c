/*
 * Sends password requests for a plain BaseView through MainServiceImpl. Every action shows the
 * view's dialog, and only postLoginPassword then posts its map and reports the outcome back to the
 * view.
 */
package com.quanebex.mainlib.mvp.presenter

import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.mainlib.data.impl.MainServiceImpl
import okhttp3.ResponseBody

class SettingPasswordPresenter : BasePresenter<BaseView>() {

    private val service = MainServiceImpl()

    fun setPassword(requestMap: HashMap<String, Any>) {
        mView.showDialog()
    }

    fun postLoginPassword(requestMap: HashMap<String, Any>) {
        mView.showDialog()
        service.postLoginPassword(requestMap)
            .execute(object : BaseObserver<ResponseBody>(mView) {
                override fun onNext(t: ResponseBody) {
                    // The body is read as text and parsed as a simple object. A null parse result
                    // calls neither onSuccess nor onError, while a reply with success false passes
                    // its message text to onError.
                    val json = t.string()
                    val simpleObject = JsonUtils.json2SimpleObject(json)
                    simpleObject?.apply {
                        if (success) {
                            mView.onSuccess("2")
                        } else {
                            mView.onError(message.message)
                        }
                    }
                }
            }, mProvider)
    }

    fun postModifyOrderPS(hashMap: HashMap<String, Any>) {
        mView.showDialog()
    }
}
