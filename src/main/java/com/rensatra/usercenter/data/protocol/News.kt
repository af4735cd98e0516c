package com.rensatra.usercenter.data.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * isRead: "2" unread, "1" read.
 */
@Parcelize
data class News(
    val id: String? = null,
    val title: String? = null,
    val type: String? = null,
    val description: String? = null,
    val createTime: Long? = null,
    var isRead: String? = null
) : Parcelable
