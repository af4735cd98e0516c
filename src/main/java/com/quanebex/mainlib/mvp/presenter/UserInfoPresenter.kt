/*
 * Handles image upload and profile update for a UserInfoView, sending each request through
 * MainServiceImpl. Each call shows the view's dialog and runs the request with a BaseObserver
 * built on the view and passed along with mProvider. When a response arrives, the observer hides
 * the dialog and reads the body as text. It then parses the text with JsonUtils before any view
 * callback runs.
 */
package com.quanebex.mainlib.mvp.presenter

import android.text.TextUtils
import com.rensatra.baselib.data.domain.NormalString
import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.clpc.MVP.main.view.UserInfoView
import com.quanebex.mainlib.data.impl.MainServiceImpl
import okhttp3.MultipartBody
import okhttp3.ResponseBody

class UserInfoPresenter : BasePresenter<UserInfoView>() {

    private val service = MainServiceImpl()

    fun uploadImage(parts: MutableList<MultipartBody.Part>) {
        mView.showDialog()
        service.postUploadFile(parts)
            .execute(object : BaseObserver<ResponseBody>(mView) {
                override fun onNext(t: ResponseBody) {
                    mView.hideDialog()
                    val json = t.string()
                    // The upload reply is parsed as a NormalString. Only a successful reply with a
                    // non-empty obj reaches onSuccess, so a failed reply or an empty obj ends with
                    // the dialog hidden and no callback.
                    val normal = JsonUtils.json2NormalString(json, NormalString::class.java)
                    if (normal?.success == true) {
                        val obj = normal.obj
                        if (!TextUtils.isEmpty(obj)) {
                            mView.onSuccess(obj!!)
                        }
                    }
                }
            }, mProvider)

    }


    fun updateInfo(requestMap: HashMap<String, Any>) {
        mView.showDialog()
        service.updateInfo(requestMap)
            .execute(object : BaseObserver<ResponseBody>(mView) {
                override fun onNext(t: ResponseBody) {
                    mView.hideDialog()
                    val json = t.string()
                    val simpleObject = JsonUtils.json2SimpleObject(json)
                    simpleObject?.apply {
                        if (success) {
                            mView.updateSuccess()
                        }
                    }
                }
            }, mProvider)
    }

}
