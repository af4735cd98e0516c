package com.quanebex.baselib.data.domain

import android.os.Parcel
import android.os.Parcelable

data class Account(
    var headimg: String?,
    var nickname: String?,
    var sex: String?,
    var birthday: String?,
    var phone: String?,
    var idNumber: String? = null
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes: headimg, nickname, sex, birthday, phone, idNumber.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(headimg)
        parcel.writeString(nickname)
        parcel.writeString(sex)
        parcel.writeString(birthday)
        parcel.writeString(phone)
        parcel.writeString(idNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Account> {
        override fun createFromParcel(parcel: Parcel): Account {
            return Account(parcel)
        }

        override fun newArray(size: Int): Array<Account?> {
            return arrayOfNulls(size)
        }
    }
}
