/*
 * Account requests for sign-in, registration, verification codes and password reset. Each one
 * answers with the raw response body.
 */
package com.rensatra.usercenter.data

import io.reactivex.Observable
import okhttp3.ResponseBody

interface UserService {
    fun login(map: HashMap<String, Any>): Observable<ResponseBody>

    fun register(map: HashMap<String, Any>): Observable<ResponseBody>

    fun getVerificationCode(phone: String): Observable<ResponseBody>

    fun getResetPSCode(phone: String): Observable<ResponseBody>

    fun resetPassWord(map: HashMap<String, Any>): Observable<ResponseBody>
}
