package com.quanebex.baselib.data.domain

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A device point (door, light or camera) as the device lists return it. isSelect and isChange
 * are also used as local list state.
 */
@Parcelize
data class LightDevice(
    var pointDeviceId: String? = null,
    var pointPositionName: String? = null,
    var imgBase64: String? = null,
    var isCollect: Boolean = false,
    var isSelect: Boolean = false,
    var isChange: Boolean = false,
    var onlineState: String? = null,
    var switchState: String? = null,
    var params: List<LightParam>? = null
) : Parcelable

/**
 * One operation of a device (name holds "开" for on, "关" for off) and the fields a control
 * request needs.
 */
@Parcelize
data class LightParam(
    var name: String? = null,
    var lcode: String? = null,
    var deviceCode: String? = null,
    var infoCode: String? = null,
    var localeDeviceAttr: String? = null,
    var pointId: String? = null,
    var pointInfoId: String? = null,
    var code: String? = null
) : Parcelable
