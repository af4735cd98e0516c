/*
 * Carries a selectable option with an id, a name, an optional LightDevice list and a category
 * type, and makes it Parcelable with the same layout as Scene. Strings go in a fixed order, the
 * list as a presence flag, count and elements, and the Boolean as an int.
 */
package com.quanebex.entrancelib.data.domain

import android.os.Parcel
import android.os.Parcelable
import com.quanebex.baselib.data.domain.LightDevice

data class SelectDTO(
	var id: String? = null,
	var name: String? = null,
	var devices: List<LightDevice>? = null,
	var isSelected: Boolean = false,
	var  type: String = "0"//大类型 0:默认
) : Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		with(parcel) {
			writeString(id)
			writeString(name)
			// Null and empty lists stay distinct: null writes 0, while an empty list writes 1 then
			// 0.
			if (devices != null) {
				writeInt(1)
				writeInt(devices!!.size)
				devices!!.forEach{
					writeParcelable(it,flags)
				}
			} else {
				writeInt(0)
			}
			writeInt(if (isSelected) 1 else 0)
			writeString(type)
		}
	}

	companion object CREATOR : Parcelable.Creator<SelectDTO> {
		override fun createFromParcel(parcel: Parcel): SelectDTO {
			val id = parcel.readString()
			val name = parcel.readString()
			// the device list is preceded by a presence flag and its size
			val devices: ArrayList<LightDevice>? = if (parcel.readInt() != 0) {
				val size = parcel.readInt()
				val list = ArrayList<LightDevice>(size)
				repeat(size) {
					list.add(parcel.readParcelable(SelectDTO::class.java.classLoader))
				}
				list
			} else {
				null
			}
			val isSelected = parcel.readInt() != 0
			// The !! relies on writeToParcel always writing the non-null type as the last value.
			val type = parcel.readString()!!
			return SelectDTO(id, name, devices, isSelected, type)
		}

		override fun newArray(size: Int): Array<SelectDTO?> {
			return arrayOfNulls(size)
		}
	}
}
