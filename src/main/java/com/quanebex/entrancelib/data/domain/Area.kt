package com.quanebex.entrancelib.data.domain

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * An area of a system with its nodes (units), as listed by getSystemArea. isSelect and index are
 * kept by the filter screens: the chosen row and the tab the filter was made on.
 */
@Parcelize
data class Area(
    var id: String? = null,
    var name: String? = null,
    var nodes: MutableList<Node>? = null,
    var isSelect: Boolean = false,
    var index: Int = 0
) : Parcelable
