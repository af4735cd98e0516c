/*
 * Sends a login request through `UserServiceImpl` and turns the raw response body into calls on
 * `LoginView`. The body is parsed into `User`, and its success flag decides between storing
 * `isLogin` with `loginSuccess` and reporting the server message through `loginFailure`. Transport
 * errors call `onError`, `loginError` and `hideDialog`, while a normal completion only hides the
 * dialog.
 */
package com.quanebex.usercenter.presenter

import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.rensatra.usercenter.data.UserService
import com.rensatra.usercenter.data.impl.UserServiceImpl
import com.quanebex.baselib.data.domain.User
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.utils.SPUtils
import com.quanebex.usercenter.view.LoginView

import okhttp3.ResponseBody

class LoginPresenter : BasePresenter<LoginView>() {
    val service: UserService = UserServiceImpl()
    fun login(maps: HashMap<String, Any>) {
        val observable = service.login(maps)
        observable.execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(data: ResponseBody) {
                super.onNext(data)
                // An OkHttp `ResponseBody` can be read only once, so the text is taken here and
                // kept for parsing.
                val userJson = data.string()
                val user = JsonUtils.json2NormalObject(userJson, User::class.java)
                user.let {
                    // A null parse result shows the fixed failure message and returns from
                    // `onNext` early.
                    if (it == null) {
                        mView.loginFailure("登录失败")
                        return
                    }
                    if (it.success) {
                        SPUtils.getInstance().put("isLogin", true)
                        mView.loginSuccess()
                    } else {
                        // With a null or empty server message, no failure callback fires and the
                        // view only receives `hideDialog` from `onComplete`.
                        if (!it.message.message.isNullOrEmpty())
                            mView.loginFailure(it.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView.onError("登录失败")
                mView.loginError()
                mView.hideDialog()
            }

            override fun onComplete() {
                super.onComplete()
                mView.hideDialog()
            }
        }, mProvider)
    }
}
