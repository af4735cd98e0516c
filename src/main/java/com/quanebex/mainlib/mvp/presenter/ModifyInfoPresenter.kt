/*
 * Sends a profile update through MainServiceImpl and reports the outcome to a BaseView. updateInfo
 * shows the dialog before the request and parses the reply as a SimpleObject.
 */
package com.quanebex.mainlib.mvp.presenter

import android.text.TextUtils

import com.rensatra.baselib.data.domain.SimpleObject
import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.mainlib.data.impl.MainServiceImpl

import okhttp3.ResponseBody

class ModifyInfoPresenter : BasePresenter<BaseView>() {

    private val service: MainServiceImpl = MainServiceImpl()


    fun updateInfo(requestMap: HashMap<String, Any>) {

        mView.showDialog()
        service.updateInfo(requestMap).execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                val result: SimpleObject? = JsonUtils.json2SimpleObject(t.string())
                if (result != null) {
                    // Success is reported as the string "true". A failure with an empty message,
                    // or a body that cannot be parsed, produces no view call.
                    if (result.success) {
                        mView.onSuccess("true")
                    } else if (!TextUtils.isEmpty(result.message.message)) {
                        mView.onError(result.message.message)
                    }
                }
            }
        },mProvider)

    }

}
