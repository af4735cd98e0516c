package com.quanebex.mainlib.data.domain

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A home menu item (GET home/getSystemMenu). An item with no menuId is a placeholder in the menu editor.
 */
@Parcelize
data class HomeOperate(
    var name: String?,
    var icon: Int = 0,
    var messageType: String? = null,
    var operateId: String? = null,
    var menuId: String? = null,
    var url: String? = null,
    var show: Boolean? = null,
    var sort: Int? = null
) : Parcelable
