/*
 * Declares the main module's network calls, each returning an RxJava Observable of the raw OkHttp
 * response body for the caller to parse. Inputs are a RequestData, a HashMap of fields, a city
 * name, a list of multipart parts, or nothing.
 */
package com.quanebex.mainlib.data

import com.quanebex.baselib.network.domain.RequestData

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

interface MainService {

    fun getHomeVideo(requestMap:RequestData): Observable<ResponseBody>

    fun getHomeOperate(): Observable<ResponseBody>

    fun getUserInfo(): Observable<ResponseBody>

    fun getUpdateInfo(requestMap: RequestData): Observable<ResponseBody>

    fun notifyHomeOperate(requestMap: RequestData): Observable<ResponseBody>

    fun getWeather(city : String): Observable<ResponseBody>

    fun updateInfo(requestMap: HashMap<String, Any>): Observable<ResponseBody>

    fun postLoginPassword(requestMap: HashMap<String, Any>): Observable<ResponseBody>

    fun getOpenCode(): Observable<ResponseBody>

    fun getPermissionTree(): Observable<ResponseBody>

    /**
     * All parts, built by the caller, go in a single upload request.
     */
    fun postUploadFile(parts: List<MultipartBody.Part>):Observable<ResponseBody>
}
