/*
 * Implements MainService by forwarding every call, with its arguments unchanged, to the matching
 * MainRepository member. It adds no state, threading or error handling, so the request details all
 * live in MainRepository.
 */
package com.quanebex.mainlib.data.impl

import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.mainlib.data.MainService

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

class MainServiceImpl : MainService {


    /**
     * Reading a MainRepository property calls its getter, so each call returns a freshly built
     * Observable.
     */
    override fun getUserInfo(): Observable<ResponseBody> {
        return MainRepository.userInfo
    }

    override fun updateInfo(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return MainRepository.updateInfo(requestMap)
    }

    override fun getOpenCode(): Observable<ResponseBody> {
        return MainRepository.openCode
    }

    override fun getPermissionTree(): Observable<ResponseBody> {
        return MainRepository.permissionTree
    }

    override fun getWeather(city: String): Observable<ResponseBody> {
        return MainRepository.getWeather(city)
    }


    override fun notifyHomeOperate(requestMap: RequestData): Observable<ResponseBody> {
        return MainRepository.notifyHomeOperate(requestMap)
    }


    override fun getHomeOperate(): Observable<ResponseBody> {
        return MainRepository.homeOperate
    }

    override fun getHomeVideo(requestMap: RequestData): Observable<ResponseBody> {
        return MainRepository.getHomeVideo(requestMap)
    }

    /**
     * The upload goes through the file-specific Retrofit factory that MainRepository selects.
     */
    override fun postUploadFile(parts: List<MultipartBody.Part>): Observable<ResponseBody> {
        return MainRepository.postUploadFile(parts)
    }

    override fun getUpdateInfo(requestMap: RequestData): Observable<ResponseBody> {

        return MainRepository.getUpdateInfo(requestMap)
    }

    /**
     * The map is wrapped in RequestData inside MainRepository, not here.
     */
    override fun postLoginPassword(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return MainRepository.postLoginPassword(requestMap)

    }

}
