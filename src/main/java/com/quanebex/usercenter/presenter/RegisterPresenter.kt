/*
 * Drives the registration, verification-code and password-reset requests for `RegisterView`, all
 * through one `UserServiceImpl`. Each handler reads the body once, parses it as a simple result
 * and branches on its success flag. A successful `register` or `resetPassword` chains into `login`
 * with the same map, which becomes a mobile login keyed by the phone number. A login success
 * stores `isLogin` and reports `onSuccess(1)`. The two code requests only report `codeSuccess`, or
 * `codeFailure` plus the server message.
 */
package com.quanebex.usercenter.presenter

import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.rensatra.usercenter.data.impl.UserServiceImpl
import com.quanebex.baselib.data.domain.User
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.utils.SPUtils
import com.quanebex.usercenter.view.RegisterView

import okhttp3.ResponseBody

class RegisterPresenter : BasePresenter<RegisterView>() {
    val service = UserServiceImpl()
    fun register(map: HashMap<String, Any>) {
        val observable = service.register(map)
        observable.execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(data: ResponseBody) {
                val registerJson = data.string()
                val register = JsonUtils.json2SimpleObject(registerJson)
                // A null parse result ends the handler without any view callback.
                register?.let {
                    if (it.success) {
                        // The same map goes on to `login`, so it must contain a String under
                        // "phone" along with the password.
                        login(map)
                    } else {
                        mView.registerFailure()
                        mView.onError(it.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        }, mProvider)
    }

    fun login(maps: HashMap<String, Any>) {
        // The phone number serves as the user name for a mobile login
        maps["userName"] = maps["phone"] as String
        maps["type"] = "mobile"

        val observable = service.login(maps)
        observable.execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(data: ResponseBody) {
                super.onNext(data)
                val userJson = data.string()
                val user = JsonUtils.json2NormalObject(userJson, User::class.java)
                user?.let {
                    if (it.success) {
                        SPUtils.getInstance().put("isLogin", true)
                        // The argument 1 is the only value this presenter passes to `onSuccess`.
                        mView.onSuccess(1)
                    } else {
                        // `registerFailure` is called whether or not a server message exists, so
                        // the form is reset even when no text is shown.
                        if (!it.message.message.isNullOrEmpty())
                            mView.onError(it.message.message)
                        mView.registerFailure()
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // A transport failure shows a fixed message, resets the register form and
                // dismisses the dialog. On success the dialog is closed instead by `onComplete`.
                mView.onError("登录失败")
                mView.registerFailure()
                mView.hideDialog()
            }

            override fun onComplete() {
                super.onComplete()
                mView.hideDialog()
            }
        }, mProvider)
    }

    fun getVerificationCode(phone: String) {
        val observable = service.getVerificationCode(phone)
        observable.execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(data: ResponseBody) {
                val resultJson = data.string()
                val result = JsonUtils.json2SimpleObject(resultJson)
                result?.let {
                    if (it.success)
                        mView.codeSuccess()
                    else {
                        mView.codeFailure()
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
     * This follows the same parsing and callbacks as `getVerificationCode` and differs only in the
     * service endpoint called.
     */
    fun getResetPSCode(phone: String) {
        val observable = service.getResetPSCode(phone)
        observable.execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(data: ResponseBody) {
                val resultJson = data.string()
                val result = JsonUtils.json2SimpleObject(resultJson)
                result?.let {
                    if (it.success)
                        mView.codeSuccess()
                    else {
                        mView.codeFailure()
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
     * A successful reset logs in with the same map, so that map needs "phone". A failure reuses
     * `registerFailure`, the same callback as a failed registration.
     */
    fun resetPassword(map: HashMap<String, Any>) {
        val observable = service.resetPassWord(map)
        observable.execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(data: ResponseBody) {
                val registerJson = data.string()
                val register = JsonUtils.json2SimpleObject(registerJson)
                register?.let {
                    if (it.success) {
                        login(map)
                    } else {
                        mView.registerFailure()
                        mView.onError(it.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        }, mProvider)
    }
}
