/*
 * Holds a response envelope with a Message, a success flag and a list of Parcelable items. Gson
 * fills it through the SerializedName keys, and the class can be sent in a Parcel. The Parcel
 * constructor must read fields in the same order that writeToParcel writes them: message, success
 * as 0/1, a presence marker, then the size and the items.
 */
package com.quanebex.baselib.network.domain

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ListObject<T : Parcelable>(@SerializedName("message") val message: Message,
                                      @SerializedName("success") val success: Boolean = false,
                                      @SerializedName("data") val obj: List<T>?) : Parcelable {
    constructor(parcel: Parcel) : this(
            Message.CREATOR.createFromParcel(parcel),
            parcel.readInt() != 0,
            if (parcel.readInt() != 0) {
                ArrayList<T>().apply {
                    var size = parcel.readInt()
                    // Reads back the count that writeToParcel wrote and pulls that many items. For
                    // example, a size of 3 runs the loop three times, and 0 gives an empty list
                    // rather than null.
                    while (size != 0) {
                        add(parcel.readParcelable(ListObject::class.java.classLoader))
                        size--
                    }
                }
            } else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        message.writeToParcel(parcel, 0)
        parcel.writeInt(if (success) 1 else 0)
        // A leading 1 or 0 tells the reader whether a list follows, so a null list and an empty
        // list stay distinct after a round trip.
        if (obj != null) {
            parcel.writeInt(1)
            parcel.writeInt(obj.size)
            obj.forEach {
                parcel.writeParcelable(it, flags)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is typed with Parcelable as the item type, because a companion object cannot use the
     * class's T.
     */
    companion object CREATOR : Parcelable.Creator<ListObject<Parcelable>> {

        override fun createFromParcel(parcel: Parcel): ListObject<Parcelable> {
            return ListObject(parcel)
        }

        override fun newArray(size: Int): Array<ListObject<Parcelable>?> {
            return arrayOfNulls(size)
        }

    }
}
