/*
 * Sends a login request built from a caller-supplied map, parses the raw response body into a
 * NormalObject wrapping a User, and reports the outcome to the attached view. A null parse result
 * or a request error reaches the view's onError with a fixed message, while a successful response
 * stores an isLogin flag through SPUtils and then calls the view's login callback.
 */
package com.quanebex.usercenter.presenter

import com.rensatra.baselib.data.domain.NormalObject
import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.rensatra.usercenter.data.impl.UserServiceImpl
import com.quanebex.baselib.data.domain.User
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.utils.SPUtils
import com.quanebex.usercenter.view.RegisterSuccessView
import okhttp3.ResponseBody

class RegisterSuccessPresenter : BasePresenter<RegisterSuccessView>() {


    val service = UserServiceImpl()

    fun login(map: HashMap<String, Any>) {
        service.login(map)
                .execute(object : BaseObserver<ResponseBody>(mView) {

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mView.onError("未知错误")
                    }

                    override fun onNext(t: ResponseBody) {
                        // OkHttp's string() consumes the body, so it can be read only once.
                        val json = t.string()
                        val response: NormalObject<User>? = JsonUtils.json2NormalObject(json = json, mClass = User::class.java)
                        if (response == null) {
                            mView.onError("登录失败")
                        } else if (response.success) {
                            // The flag is stored before mView.login() runs.
                            SPUtils.getInstance().put("isLogin", true)
                            mView.login()
                        } else {
                            // A failed response with an empty message triggers no view callback at
                            // all.
                            if (!response.message.message.isNullOrEmpty()) {
                                mView.onError(response.message.message)
                            }
                        }
                    }
                }, mProvider)
    }
}
