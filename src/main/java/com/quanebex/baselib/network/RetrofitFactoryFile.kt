/*
 * A second Retrofit singleton on the same base URL, with Gson and RxJava2 adapters and the same
 * 10-second timeouts. It differs from RetrofitFactory in that it sends no type header, reads
 * Cookie through SPStaticUtils, and does not save cookies from responses. It reuses whatever
 * cookie the other factory stored.
 */
package com.quanebex.baselib.network

import com.quanebex.baselib.utils.AppUtils
import com.quanebex.baselib.utils.NetworkUtils
import com.quanebex.baselib.utils.PhoneUtils
import com.quanebex.baselib.utils.SPStaticUtils

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 封装上传文件
 */
class RetrofitFactoryFile private constructor() {
    private val interceptor: Interceptor
    private var retrofit: Retrofit? = null

    /**
     * The header interceptor is set first, because initClient below adds it to the client.
     */
    init {
        // 添加公共请求头
        interceptor = Interceptor { chain ->
            val request = chain.request().newBuilder()
                .addHeader("ip", NetworkUtils.getIp())
                .addHeader("clientKey", PhoneUtils.getPhoneVersion())//todo header中需不需要进行url转码
                .addHeader("Cookie", SPStaticUtils.getString("Cookie"))
                .build()
            chain.proceed(request)
        }
        val builder = Retrofit.Builder().baseUrl(BaseUrls.base_url)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        val client = initClient()
        retrofit = builder.client(client).build()
    }

    fun restoreRetrofit() {
        val builder = Retrofit.Builder().baseUrl(BaseUrls.base_url)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        val client = initClient()
        retrofit = builder.client(client).build()
    }

    private fun initClient(): OkHttpClient {
        // Logging is added as an application interceptor ahead of the header interceptor, so
        // logged requests lack ip, clientKey and Cookie.
        return OkHttpClient.Builder()
            .addInterceptor(initInterceptor())
            .addInterceptor(interceptor)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    //请求日志拦截器
    private fun initInterceptor(): Interceptor {
        //开启Log
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = if (AppUtils.isAppDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        return loggingInterceptor
    }

    fun <T> create(service: Class<T>): T {
        // create works only after init has built retrofit; restoreRetrofit swaps in a new
        // Retrofit, and later calls use it.
        return retrofit!!.create(service)
    }

    companion object {
        /**
         * Created on first access and then shared, separate from RetrofitFactory's instance.
         */
        val instance: RetrofitFactoryFile by lazy { RetrofitFactoryFile() }
        @JvmName("obtainInstance") fun getInstance() = instance
    }
}
