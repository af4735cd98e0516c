/*
 * Sends the app's HTTP requests for doors, lights, monitors, groups, favourites, visitors, scenes
 * and file upload, and returns each server reply as a raw response body. Each function gets a
 * singleton factory, builds a BaseService proxy from it on every call, and passes it a full URL
 * made by adding a fixed path to one of the BaseUrls roots. Functions that take a HashMap wrap it
 * in RequestData here, and functions that take a RequestData pass it on unchanged. Nothing here
 * parses the body or handles errors, so whoever subscribes must decode the ResponseBody and react
 * to failures.
 */
package com.quanebex.entrancelib.data.impl

import com.quanebex.baselib.network.BaseService
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.network.RetrofitFactory
import com.quanebex.baselib.network.RetrofitFactoryFile
import com.quanebex.baselib.network.domain.RequestData
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody

/**
 * Declared as an object with no fields, so its functions keep no state between calls, and each one
 * builds its own BaseService proxy.
 */
object WorkRepository {


    /**
     * This is the only function that uses RetrofitFactoryFile instead of RetrofitFactory, and the
     * parts list goes through as given, so an empty list still leads to an uploadFiles call.
     */
    fun postUploadFile(parts: List<MultipartBody.Part>): Observable<ResponseBody> {

        // ICS_FILE is a root separate from ICS, so uploads go wherever that constant points.
        return RetrofitFactoryFile.getInstance().create(BaseService::class.java)
            .uploadFiles(
                BaseUrls.ICS_FILE + "/oss/upload",
                parts
            )
    }

    /**
     * Takes a RequestData the caller has already built, unlike createGroup below, which wraps its
     * map itself.
     */
    fun getAllLight(requestMap: RequestData): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/light/getPositions", requestMap)
    }

    fun createGroup(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/group/creatOrEditGroup", RequestData(requestMap))
    }

    fun editGroup(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/group/updateGroup", RequestData(requestMap))
    }

    /**
     * The string template puts groupId straight into the path without checking or escaping it, so
     * an empty id gives a URL ending in "/deleteGroup/".
     */
    fun delGroup(groupId:String): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .delete(BaseUrls.ICS + "/group/deleteGroup/$groupId")
    }

    /**
     * Every favourite setting goes through this one path, and the getCollect functions below read
     * from the separate "getMy" paths.
     */
    fun postCollect(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/common/setCollect", RequestData(requestMap))
    }

    fun getAllDoor( requestMap: RequestData): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/entrance/getDoorsInfo" ,requestMap)
    }

    /**
     * Takes no parameters, so the request has no body and no filter.
     */
    fun getAllGroup(): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .get(BaseUrls.ICS + "/group/getAllGroupAndDevice")
    }

    fun getAllVideo( requestMap: RequestData): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/monitor/getPositions" ,requestMap)
    }

    fun getCollectDoor(requestMap: RequestData): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/entrance/getMyDoorsInfo",requestMap)
    }

    fun getCollectVideo( requestMap: RequestData): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/monitor/getMyPositions" ,requestMap)
    }

    fun getCollectLight(requestMap: RequestData): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/light/getMyPositions" ,requestMap)

    }

    /**
     * Posts to the ICS_COMMON root, while commonLightISRT posts a similar map to ICS
     * "/common/platform", so the two calls reach different roots and cannot stand in for each
     * other.
     */
    fun commonISRT(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS_COMMON + "/isrt/platform", RequestData(requestMap))
    }

    fun commonLightISRT(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/common/platform", RequestData(requestMap))
    }

    /**
     * Also goes to ICS_COMMON rather than ICS.
     */
    fun getVideoURL(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS_COMMON + "/video/getRtmpUrl", RequestData(requestMap))
    }

    /**
     * The template inserts systemCode as the final path segment, so the server receives whatever
     * text the caller passes.
     */
    fun getSystemArea(systemCode: String): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .get(BaseUrls.ICS + "/common/getSystemArea/$systemCode")
    }

    /**
     * A parameterless GET, so nothing the caller holds changes which devices or code come back.
     */
    fun getOpenCode(): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .get(BaseUrls.ICS + "/visitor/getDevicesAndOpenCode")
    }

    /**
     * Also a GET with no body, aimed at "/visitor/updateQrCode".
     */
    fun updateOpenCode(): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .get(BaseUrls.ICS + "/visitor/updateQrCode")
    }

    /**
     * This function and getAllScene are the only ones that call postDataBody instead of postBody,
     * and the difference between the two is defined in BaseService.
     */
    fun openGroup(requestMap: RequestData): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
                .postDataBody(BaseUrls.ICS + "/group/openAndCloseGroupLight",requestMap)
    }

    /**
     * The only function that uses the ICS_TEST root.
     */
    fun getAllScene(requestMap: RequestData): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postDataBody(BaseUrls.ICS_TEST + "/scene/list", requestMap)
    }

    fun getVisitorHistory(requestMap: RequestData): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/visitor/getVisitorsList" , requestMap)
    }

    /**
     * Wraps the map in RequestData like the other map-taking functions and posts it to the
     * visitor-application path.
     */
    fun getVisitor(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return RetrofitFactory.getInstance().create(BaseService::class.java)
            .postBody(BaseUrls.ICS + "/visitor/addVisitorApply" , RequestData(requestMap))
    }

}
