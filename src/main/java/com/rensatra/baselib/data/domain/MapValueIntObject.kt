package com.rensatra.baselib.data.domain

import com.quanebex.baselib.network.domain.Message
import com.google.gson.annotations.SerializedName

/**
 * @description 简单的Map<String, Int>对象返回
 */
data class MapValueIntObject(
    @SerializedName("message") val message: Message,
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("data") val obj: Map<String, Int>? = null
)
