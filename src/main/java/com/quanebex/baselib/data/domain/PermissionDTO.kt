package com.quanebex.baselib.data.domain

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * A node of the permission tree; url names the permission (e.g. "visitorAccess"). Only the
 * node itself is stored, not its children.
 */
@Parcelize
@Entity(tableName = "permission")
data class PermissionDTO(
    @PrimaryKey var id: String = "",
    var url: String? = null,
    @Ignore var children: List<PermissionDTO>? = null
) : Parcelable
