/*
 * Declares calls that each return an RxJava Observable of the raw ResponseBody, so parsing the
 * response is left to whoever subscribes. Requests take a HashMap of parameters, a RequestData
 * object, a single string, a list of multipart parts, or no arguments at all.
 */
package com.quanebex.entrancelib.data

import com.quanebex.baselib.network.domain.RequestData
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody

interface WorkService {

    /**
     * Each MultipartBody.Part is one section of a multipart request body.
     */
    fun postUploadFile(parts: List<MultipartBody.Part>): Observable<ResponseBody>

    fun getVisitor(requestMap: HashMap<String, Any>): Observable<ResponseBody>

    fun getSystemArea(systemCode: String): Observable<ResponseBody>

    fun commonISRT(requestMap: HashMap<String, Any>): Observable<ResponseBody>

    fun commonLightISRT(requestMap: HashMap<String, Any>): Observable<ResponseBody>

    fun getVideoURL(requestMap: HashMap<String, Any>): Observable<ResponseBody>

    fun getAllLight(requestMap: RequestData): Observable<ResponseBody>

    fun getAllGroup(): Observable<ResponseBody>

    fun createGroup(requestMap: HashMap<String, Any>): Observable<ResponseBody>

    fun editGroup(requestMap: HashMap<String, Any>): Observable<ResponseBody>

    fun delGroup(groupId: String): Observable<ResponseBody>

    fun postCollect(requestMap: HashMap<String, Any>): Observable<ResponseBody>

    fun getCollectLight(requestMap: RequestData): Observable<ResponseBody>

    fun openGroup(requestMap: RequestData): Observable<ResponseBody>

    fun getAllDoor(requestMap: RequestData): Observable<ResponseBody>

    fun getCollectDoor(requestMap: RequestData): Observable<ResponseBody>

    fun getOpenCode(): Observable<ResponseBody>

    fun updateOpenCode(): Observable<ResponseBody>

    fun getVisitorHistory(requestMap: RequestData): Observable<ResponseBody>

    fun getAllScene(requestMap: RequestData): Observable<ResponseBody>

    fun getAllVideo(requestMap: RequestData): Observable<ResponseBody>

    fun getCollectVideo(requestMap: RequestData): Observable<ResponseBody>
}
