package com.quanebex.baselib.network

import com.quanebex.baselib.network.domain.RequestData
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * Generic service: the path (relative to base_url, or absolute) is passed with each call and the
 * raw body is handed back for JsonUtils to parse.
 */
interface BaseService {
    @GET
    fun get(@Url url: String): Observable<ResponseBody>

    @POST
    fun postBody(@Url url: String, @Body body: RequestData): Observable<ResponseBody>

    @POST
    fun postDataBody(@Url url: String, @Body body: RequestData): Observable<ResponseBody>

    @PUT
    fun putDataBody(@Url url: String, @Body body: RequestData): Observable<ResponseBody>

    @DELETE
    fun delete(@Url url: String): Observable<ResponseBody>

    @Multipart
    @POST
    fun uploadFiles(@Url url: String, @Part parts: List<MultipartBody.Part>): Observable<ResponseBody>
}
