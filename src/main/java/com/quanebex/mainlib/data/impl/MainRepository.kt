/*
 * Builds the main module's HTTP requests as Observables of raw ResponseBody. The account calls go
 * to ICS_LOGIN, the home, weather and visitor calls go to ICS, the version check goes to
 * ICS_APP_CENTER, and the upload goes to ICS_FILE. Callers get the Observable back and handle
 * parsing themselves.
 */
package com.quanebex.mainlib.data.impl

import com.quanebex.baselib.network.BaseService
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.network.RetrofitFactory
import com.quanebex.baselib.network.RetrofitFactoryFile
import com.quanebex.baselib.network.domain.RequestData

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

/**
 * Stateless holder of request builders. Each call gets a BaseService from the shared
 * RetrofitFactory instance and returns an Observable.
 */
object MainRepository {
    /**
     * A custom getter runs on every access, so each read of this property builds a new service
     * proxy and a new Observable. A single value is not cached.
     */
    val userInfo: Observable<ResponseBody>
        get() {
            return RetrofitFactory.getInstance().create(BaseService::class.java)
                .get(BaseUrls.ICS_LOGIN + "/v1/account/current" )
        }

    val permissionTree: Observable<ResponseBody>
        get() = RetrofitFactory.getInstance().create(BaseService::class.java)
            .get(BaseUrls.ICS_LOGIN + "/v1/permission/tree/account/current")


    val openCode: Observable<ResponseBody>
        get() = RetrofitFactory.getInstance().create(BaseService::class.java)
            .get(BaseUrls.ICS + "/visitor/getDevicesAndOpenCode")

    /**
     * Uses the same path as userInfo, but as a PUT with the map wrapped in RequestData rather than
     * a GET.
     */
    fun updateInfo(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .putDataBody(BaseUrls.ICS_LOGIN + "/v1/account/current", RequestData(requestMap))

    }

    /**
     * Also a PUT. The "current" path segment means the account is not passed in the map.
     */
    fun postLoginPassword(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .putDataBody(BaseUrls.ICS_LOGIN + "/v1/account/password/reset/current", RequestData(requestMap))

    }

    /**
     * The city is appended straight into the path with no encoding here, so spaces or slashes in
     * it change the URL.
     */
    fun getWeather(city: String): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .get(BaseUrls.ICS + "/common/getWeather/" + city)

    }

    /**
     * Uses postDataBody, while getHomeVideo below uses postBody. The two are separate BaseService
     * methods, so they are not interchangeable.
     */
    fun notifyHomeOperate(requestMap: RequestData): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postDataBody(BaseUrls.ICS + "/home/insertSystemMenu", requestMap)

    }

    val homeOperate: Observable<ResponseBody>
        get() = RetrofitFactory.getInstance().create(BaseService::class.java)
            .get(BaseUrls.ICS + "/home/getSystemMenu")

    fun getHomeVideo(requestMap: RequestData): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/monitor/getMyPositions", requestMap)
    }

    /**
     * This is the only request built from RetrofitFactoryFile instead of RetrofitFactory. The
     * parts list is sent as is.
     */
    fun postUploadFile(parts: List<MultipartBody.Part>): Observable<ResponseBody> {
        return RetrofitFactoryFile.getInstance().create(BaseService::class.java)
            .uploadFiles(BaseUrls.ICS_FILE + "/oss/upload", parts)
    }

    fun getUpdateInfo(requestMap: RequestData): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postDataBody(BaseUrls.ICS_APP_CENTER + "/appSoftwareVersion/getLatest", requestMap)
    }
}
