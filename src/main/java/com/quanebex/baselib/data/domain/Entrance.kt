package com.quanebex.baselib.data.domain

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Answer of visitor/getDevicesAndOpenCode: the door-opening QR code image.
 */
@Parcelize
data class Entrance(
    var qrCodeUrl: String? = null
) : Parcelable
