/*
 * Implements WorkService by passing each call, with its argument untouched, to the WorkRepository
 * function of the same name and returning that function's Observable unchanged. The class holds no
 * state and adds no threading, retry or error mapping, so all choice of URL, root and request
 * wrapping happens in WorkRepository.
 */
package com.quanebex.entrancelib.data.impl

import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.entrancelib.data.WorkService
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody

/**
 * Has no constructor parameters or fields, and it reaches its only collaborator, the
 * WorkRepository object, statically.
 */
class WorkServiceImpl: WorkService {

    /**
     * The parts go unchanged to WorkRepository, which sends them through the file factory instead
     * of the regular one.
     */
    override fun postUploadFile(parts: List<MultipartBody.Part>): Observable<ResponseBody> {
        return WorkRepository.postUploadFile(parts)
    }

    /**
     * The map goes across as is, and WorkRepository wraps it in RequestData.
     */
    override fun getVisitor(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return WorkRepository.getVisitor(requestMap)
    }


    /**
     * systemCode is a single path segment passed to the system-area URL.
     */
    override fun getSystemArea(systemCode: String): Observable<ResponseBody> {
        return WorkRepository.getSystemArea(systemCode)
    }

    /**
     * Leads to the ICS_COMMON platform path, while commonLightISRT below reaches the ICS root.
     */
    override fun commonISRT(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return WorkRepository.commonISRT(requestMap)
    }

    override fun commonLightISRT(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return WorkRepository.commonLightISRT(requestMap)
    }

    override fun getVideoURL(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return WorkRepository.getVideoURL(requestMap)
    }

    /**
     * Methods that take RequestData, like this one, need the caller to have wrapped the parameters
     * already, unlike the HashMap methods.
     */
    override fun getAllLight(requestMap: RequestData): Observable<ResponseBody> {
        return WorkRepository.getAllLight(requestMap)
    }

    override fun getAllGroup(): Observable<ResponseBody> {
        return WorkRepository.getAllGroup()
    }

    override fun createGroup(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return WorkRepository.createGroup(requestMap)
    }

    override fun editGroup(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return WorkRepository.editGroup(requestMap)
    }

    /**
     * groupId is placed as-is into the delete URL path.
     */
    override fun delGroup(groupId: String): Observable<ResponseBody> {
        return WorkRepository.delGroup(groupId)
    }

    override fun postCollect(requestMap: HashMap<String, Any>): Observable<ResponseBody> {
        return WorkRepository.postCollect(requestMap)
    }

    override fun getCollectLight(requestMap: RequestData): Observable<ResponseBody> {
        return WorkRepository.getCollectLight(requestMap)
    }

    /**
     * In the repository this becomes a postDataBody call instead of postBody.
     */
    override fun openGroup(requestMap: RequestData): Observable<ResponseBody> {
        return WorkRepository.openGroup(requestMap)
    }

    override fun getAllDoor(requestMap: RequestData): Observable<ResponseBody> {
        return WorkRepository.getAllDoor(requestMap)
    }

    override fun getCollectDoor(requestMap: RequestData): Observable<ResponseBody> {
        return WorkRepository.getCollectDoor(requestMap)
    }

    override fun getOpenCode(): Observable<ResponseBody> {
        return WorkRepository.getOpenCode()
    }

    /**
     * Takes no argument, and the repository sends a bodiless GET.
     */
    override fun updateOpenCode(): Observable<ResponseBody> {
        return WorkRepository.updateOpenCode()
    }

    override fun getVisitorHistory(requestMap: RequestData): Observable<ResponseBody> {
        return WorkRepository.getVisitorHistory(requestMap)
    }

    /**
     * The only call in this class that ends up on the ICS_TEST root.
     */
    override fun getAllScene(requestMap: RequestData): Observable<ResponseBody> {
        return WorkRepository.getAllScene(requestMap)
    }

    override fun getAllVideo(requestMap: RequestData): Observable<ResponseBody> {
        return WorkRepository.getAllVideo(requestMap)
    }

    /**
     * Reads from the "getMyPositions" monitor path, which is separate from the one getAllVideo
     * uses.
     */
    override fun getCollectVideo(requestMap: RequestData): Observable<ResponseBody> {
        return WorkRepository.getCollectVideo(requestMap)
    }

}
