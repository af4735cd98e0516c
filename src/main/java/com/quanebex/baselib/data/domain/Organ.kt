package com.quanebex.baselib.data.domain

import android.os.Parcel
import android.os.Parcelable

data class Organ(
    var name: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Organ> {
        override fun createFromParcel(parcel: Parcel): Organ {
            return Organ(parcel)
        }

        override fun newArray(size: Int): Array<Organ?> {
            return arrayOfNulls(size)
        }
    }
}
