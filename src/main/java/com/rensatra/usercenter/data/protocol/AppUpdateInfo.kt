package com.rensatra.usercenter.data.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * forceUpdate: "1" forced, "2"/"3" cancelable.
 */
@Parcelize
data class AppUpdateInfo(
    val version: String = "",
    val remark: String? = null,
    val forceUpdate: String? = null,
    val fileName: String? = null,
    val md5: String? = null,
    val softwareSize: String? = null
) : Parcelable
