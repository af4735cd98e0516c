package com.rensatra.baselib.data.domain

import com.quanebex.baselib.network.domain.Message
import com.google.gson.annotations.SerializedName

/**
 * @description 不带数据的简单返回
 */
data class SimpleObject(@SerializedName("message")val message: Message, @SerializedName("success")
val success: Boolean = false
)
