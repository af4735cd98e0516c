/*
 * Keeps one lazily created Retrofit for BaseUrls.base_url with Gson conversion and RxJava2 call
 * adapters. Each request passes a header interceptor that adds ip, type, clientKey and the stored
 * Cookie. A cookie interceptor saves the token cookie from each response into SPUtils under
 * "Cookie", so the next request sends it. restoreRetrofit rebuilds the same setup, and create
 * hands out service proxies from whichever Retrofit is current.
 */
package com.quanebex.baselib.network

import com.quanebex.baselib.utils.AppUtils
import com.quanebex.baselib.utils.NetworkUtils
import com.quanebex.baselib.utils.PhoneUtils
import com.quanebex.baselib.utils.SPUtils

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 封装
 */
class RetrofitFactory private constructor() {

    /**
     * Must be assigned in init before initClient runs, because initClient adds it to every client.
     */
    private val interceptor: Interceptor
    private var retrofit: Retrofit? = null

    init {
        // 添加公共请求头
        interceptor = Interceptor { chain ->
            val request = chain.request().newBuilder()
                .addHeader("ip", NetworkUtils.getIp())
                .addHeader("type", "mobile")
                .addHeader("clientKey", PhoneUtils.getPhoneVersion())//todo header中需不需要进行url转码
                .addHeader("Cookie", SPUtils.getInstance().getString("Cookie"))
                .build()
            // Header values are read at request time, so a cookie saved by an earlier response
            // goes out on the next call.
            chain.proceed(request)
        }
        val builder = Retrofit.Builder().baseUrl(BaseUrls.base_url)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        val client = initClient()
        retrofit = builder.client(client).build()
    }

    /**
     * Builds a fresh client and Retrofit; services already made by create keep the Retrofit they
     * were made from.
     */
    fun restoreRetrofit() {
        val builder = Retrofit.Builder().baseUrl(BaseUrls.base_url)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        val client = initClient()
        retrofit = builder.client(client).build()
    }

    private fun initClient(): OkHttpClient {

        // Logging is a network interceptor, so it runs after the application interceptors and logs
        // the request with the added headers.
        return OkHttpClient.Builder()
            .addNetworkInterceptor(initInterceptor())
            .addInterceptor(interceptor)
            .addInterceptor(ReceivedCookiesInterceptor())
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    // 请求日志拦截器
    private fun initInterceptor(): Interceptor {
        //开启Log
        val loggingInterceptor = HttpLoggingInterceptor()
        // Debug builds log full bodies and headers, including the Cookie; other builds log
        // nothing.
        loggingInterceptor.level = if (AppUtils.isAppDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        return loggingInterceptor
    }

    fun <T> create(service: Class<T>): T {
        // retrofit is set in init, so !! only matters if that assignment is removed.
        return retrofit!!.create(service)
    }

    //用户拦截器
    private class ReceivedCookiesInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse = chain.proceed(chain.request())
            //这里获取请求返回的cookie
            val cookieList = originalResponse.headers("Set-Cookie")

            // Responses without Set-Cookie leave the stored cookie untouched.
            if (cookieList.isNotEmpty()) {
                // The last Set-Cookie value that contains token= is stored whole, attributes
                // included; other cookies in the response are passed over.
                val cookie = cookieList.lastOrNull { it.contains("token=") } ?: return originalResponse
                if (cookie.contains("token="))
                    SPUtils.getInstance().put("Cookie", cookie)
            }
            return originalResponse
        }
    }

    companion object {
        /**
         * lazy is synchronized by default, so threads share a single instance.
         */
        val instance: RetrofitFactory by lazy { RetrofitFactory() }
        /**
         * Java callers use obtainInstance(), because the instance property's getter already takes
         * the JVM name getInstance.
         */
        @JvmName("obtainInstance") fun getInstance() = instance

    }
}
