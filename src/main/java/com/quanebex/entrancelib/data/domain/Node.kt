package com.quanebex.entrancelib.data.domain

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A node (unit) of an Area. A null id marks the "不限" row the filter screens put first.
 */
@Parcelize
data class Node(
    var id: String? = null,
    var parentId: String? = null,
    var code: String? = null,
    var type: String? = null,
    var level: String? = null,
    var address: String? = null,
    var areaId: String? = null,
    var isSelect: Boolean = false,
    var sort: String? = null,
    var createTime: String? = null,
    var updateTime: String? = null,
    var name: String? = null,
    var remark: String? = null
) : Parcelable
