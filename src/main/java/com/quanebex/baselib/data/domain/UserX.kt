/*
 * Holds an inner user record's id and name and parcels them as two strings, written id then name
 * in the same order that the Parcel constructor reads them back.
 */
package com.quanebex.baselib.data.domain

import android.os.Parcel
import android.os.Parcelable

data class UserX(
    var id: String?,
    var name: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * This order must match the constructor's reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserX> {
        override fun createFromParcel(parcel: Parcel): UserX {
            return UserX(parcel)
        }

        override fun newArray(size: Int): Array<UserX?> {
            return arrayOfNulls(size)
        }
    }
}
