/*
 * Gson-read envelope that pairs a message and a success flag with an optional PageObject. Unlike
 * the list envelopes, it is not Parcelable.
 */
package com.quanebex.baselib.network.domain

import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PageListObject<T : Parcelable>(@SerializedName("message") val message: Message,
                                          @SerializedName("success") val success: Boolean = false,
                                          @SerializedName("data") val obj: PageObject<T>?)
