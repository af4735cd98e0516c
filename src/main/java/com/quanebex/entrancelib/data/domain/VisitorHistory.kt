package com.quanebex.entrancelib.data.domain

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A visitor application: who is visiting, when it was made, and the address of its pass page.
 */
@Parcelize
data class VisitorHistory(
    var id: String? = null,
    var visitorName: String? = null,
    var visitorPhone: String? = null,
    var createTime: String? = null,
    var url: String? = null
) : Parcelable
