/*
 * Bundles a user's account, login flag, organization, roles, type and inner user record and
 * flattens them into a Parcel. writeToParcel and the Parcel constructor must visit the six fields
 * in the same order, because reads are positional. Nested Account, Organ, Role and UserX objects
 * write and read their own fields inline within the same parcel.
 */
package com.quanebex.baselib.data.domain

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class User(
    var account: Account?,
    var isLogin: Boolean?,
    var organ: Organ?,
    var roles: List<Role>?,
    var type: String?,
    var user: UserX?
): Parcelable{
    // Each nullable value except type is preceded by an int flag: 1 present, 0 null
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) Account.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) Organ.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) {
            // The roles list is stored as a presence flag, then a count, then each Role inline;
            // for example, two roles read flag 1, size 2, then two Role records.
            val size = parcel.readInt()
            val list = ArrayList<Role>(size)
            repeat(size) { list.add(Role.CREATOR.createFromParcel(parcel)) }
            list
        } else null,
        parcel.readString(),
        if (parcel.readInt() != 0) UserX.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying into a local lets the null check smart-cast the mutable property.
        val account = this.account
        if (account != null) {
            parcel.writeInt(1)
            account.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val isLogin = this.isLogin
        if (isLogin != null) {
            parcel.writeInt(1)
            // The Boolean itself goes in a second int, so a present false writes 1 then 0.
            parcel.writeInt(if (isLogin) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        val organ = this.organ
        if (organ != null) {
            parcel.writeInt(1)
            organ.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val roles = this.roles
        if (roles != null) {
            parcel.writeInt(1)
            parcel.writeInt(roles.size)
            for (role in roles) {
                role.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // Only type has no presence flag, because writeString accepts null directly.
        parcel.writeString(type)
        val user = this.user
        if (user != null) {
            parcel.writeInt(1)
            user.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

}
