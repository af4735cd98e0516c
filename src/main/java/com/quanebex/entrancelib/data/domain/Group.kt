package com.quanebex.entrancelib.data.domain

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.quanebex.baselib.data.domain.LightDevice
import kotlinx.android.parcel.Parcelize

/**
 * 照明分组: the group's id and name, and its devices under the "object" key.
 */
@Parcelize
data class Group(
    @SerializedName("groupId") var groupId: String? = null,
    @SerializedName("groupName") var groupName: String? = null,
    @SerializedName("object") private val devices: List<LightDevice>? = null
) : Parcelable {
    fun getObject(): List<LightDevice>? = devices
}
