/*
 * Wraps a NormalList in the same message/success envelope as ListObject. It parcels the list by
 * nesting it: the list's own writeToParcel output goes directly after a presence marker.
 */
package com.quanebex.baselib.network.domain

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NormalListObject<T : Parcelable>(@SerializedName("message") val message: Message,
                                            @SerializedName("success") val success: Boolean = false,
                                            @SerializedName("data") val obj: NormalList<T>? = null) : Parcelable {
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
            Message.CREATOR.createFromParcel(parcel),
            parcel.readInt() != 0,
            if(parcel.readInt() != 0) NormalList.CREATOR.createFromParcel(parcel) as NormalList<T> else null)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        message.writeToParcel(parcel, 0)
        parcel.writeInt(if (success) 1 else 0)
        if(obj != null){
            parcel.writeInt(1)
            // The nested list is written inline rather than through writeParcelable, so the reader
            // must call NormalList.CREATOR directly instead of readParcelable.
            obj.writeToParcel(parcel,0)
        }else
            parcel.writeInt(0)
    }
    companion object CREATOR : Parcelable.Creator<NormalListObject<Parcelable>> {
        override fun createFromParcel(parcel: Parcel): NormalListObject<Parcelable> {
            return NormalListObject(parcel)
        }

        override fun newArray(size: Int): Array<NormalListObject<Parcelable>?> {
            return arrayOfNulls(size)
        }
    }

}
