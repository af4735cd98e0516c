/*
 * Implements UserService by sending every request to a path under BaseUrls.ICS_LOGIN through a
 * BaseService. Login, register and password reset wrap their map in RequestData. The two code
 * requests put the phone number into the path instead.
 */
package com.rensatra.usercenter.data.impl

import com.quanebex.baselib.network.BaseService
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.network.RetrofitFactory
import com.quanebex.baselib.network.domain.RequestData
import com.rensatra.usercenter.data.UserService
import io.reactivex.Observable
import okhttp3.ResponseBody

class UserServiceImpl : UserService {

    /**
     * Asks RetrofitFactory for a BaseService on every request rather than holding one.
     */
    private fun service() = RetrofitFactory.getInstance().create(BaseService::class.java)

    override fun login(map: HashMap<String, Any>): Observable<ResponseBody> {
        return service().postBody(BaseUrls.ICS_LOGIN + "/v1/account/login", RequestData(map))
    }

    override fun register(map: HashMap<String, Any>): Observable<ResponseBody> {
        return service().postBody(BaseUrls.ICS_LOGIN + "/v1/account/register", RequestData(map))
    }

    override fun getVerificationCode(phone: String): Observable<ResponseBody> {
        // The registration and reset code paths differ only in the segment before the phone
        // number.
        return service().get(BaseUrls.ICS_LOGIN + "/v1/account/captcha/register/$phone")
    }

    override fun getResetPSCode(phone: String): Observable<ResponseBody> {
        return service().get(BaseUrls.ICS_LOGIN + "/v1/account/captcha/reset/$phone")
    }

    override fun resetPassWord(map: HashMap<String, Any>): Observable<ResponseBody> {
        return service().putDataBody(BaseUrls.ICS_LOGIN + "/v1/account/password/reset", RequestData(map))
    }
}
