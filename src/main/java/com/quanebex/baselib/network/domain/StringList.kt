/*
 * Parcelable response model that Gson fills from the keys message, success and data, with data
 * landing in the nullable list obj.
 */
package com.quanebex.baselib.network.domain

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StringList(
    @SerializedName("message") val message: Message,
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("data") val obj: List<String>?
) : Parcelable
