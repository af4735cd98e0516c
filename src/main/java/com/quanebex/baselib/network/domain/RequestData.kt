package com.quanebex.baselib.network.domain

import com.google.gson.annotations.SerializedName

/**
 * Request body: {"data": {...}, "head": {...}}. The head carries paging, e.g. {"page": "1-10"}
 * for page 1 with 10 items, and is left out when null.
 */
class RequestData(
    @SerializedName("data") val data: Map<String, Any?>,
    @SerializedName("head") val page: Map<String, Any?>? = null
)
