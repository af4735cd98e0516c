package com.rensatra.baselib.data.domain

import android.os.Parcelable

import com.quanebex.baselib.network.domain.Message
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * @description 简单的对象返回
 */
@Parcelize
data class NormalObject<T : Parcelable>(
    @SerializedName("message") val message: Message,
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("data") val obj: T? = null
):Parcelable
