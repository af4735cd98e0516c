package com.quanebex.baselib.network.rx

import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Turns a request failure into a Throwable whose message can be shown to the user; the original
 * failure is kept as its cause.
 */
object ExceptionEngine {

    fun handleException(t: Throwable): Throwable {
        val text = when (t) {
            is HttpException -> "服务器错误(${t.code()})"
            is SocketTimeoutException -> "网络连接超时"
            is ConnectException, is UnknownHostException -> "网络连接失败"
            is JsonParseException -> "数据解析错误"
            else -> t.message ?: "未知错误"
        }
        return Throwable(text, t)
    }
}
