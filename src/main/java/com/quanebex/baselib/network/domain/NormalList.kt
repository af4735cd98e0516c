/*
 * Holds one batch of Parcelable items plus a total count, keyed for Gson as list and total. It
 * writes itself to a Parcel as a presence marker, the size, the items and then the total.
 */
package com.quanebex.baselib.network.domain

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NormalList<T:Parcelable>(@SerializedName("list") val list: List<T>?,
                                    @SerializedName("total") val total: Int): Parcelable {

    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) {
                ArrayList<T>().apply {
                    var size = parcel.readInt()
                    // Loops once per written item. A written size of 0 gives an empty list, while
                    // a presence marker of 0 gives null.
                    while (size != 0){
                        add(parcel.readParcelable(NormalList::class.java.classLoader))
                        size--
                    }
                }
            } else null,
            parcel.readInt())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (list != null) {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach {
                parcel.writeParcelable(it, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        // The total is written last and the constructor reads it last, after the items. Changing
        // the order on only one side shifts every later read.
        parcel.writeInt(total)
    }

    companion object CREATOR : Parcelable.Creator<NormalList<Parcelable>> {
        override fun createFromParcel(parcel: Parcel): NormalList<Parcelable> {
            return NormalList(parcel)
        }

        override fun newArray(size: Int): Array<NormalList<Parcelable>?> {
            return arrayOfNulls(size)
        }
    }
}
