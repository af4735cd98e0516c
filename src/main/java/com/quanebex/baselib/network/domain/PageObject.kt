/*
 * Holds one page of a paged result as read by Gson: the items plus the total, pages, pageNum and
 * pageSize counts. The list is declared non-null, and the class is not Parcelable.
 */
package com.quanebex.baselib.network.domain

import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PageObject<T : Parcelable>(@SerializedName("total") val total: Int,
                                      @SerializedName("pages") val pages: Int,
                                      @SerializedName("pageNum") val pageNum: Int,
                                      @SerializedName("pageSize") val pageSize: Int,
                                      @SerializedName("list") val list: List<T>)
