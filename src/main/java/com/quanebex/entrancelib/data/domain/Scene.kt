/*
 * Holds a scene record with audit fields, a nullable list of LightDevice entries and a selection
 * flag, and makes it Parcelable so it can pass between Android components. writeToParcel and
 * createFromParcel must keep exactly the same field order, because the parcel carries no field
 * names. Adding or moving a field in one of them needs the same change in the other.
 */
package com.quanebex.entrancelib.data.domain

import android.os.Parcel
import android.os.Parcelable
import com.quanebex.baselib.data.domain.LightDevice

data class Scene(
	var createBy: String?,
	var createTime: String?,
	var detail: String?,
	var devices: List<LightDevice>?,
	var id: String?,
	var isSelect: Boolean = false,
	var planPath: String?,
	var roleId: String?,
	var status: String?,
	var title: String?,
	var updateBy: String?,
	var updateTime: String?
) : Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		with(parcel) {
			writeString(createBy)
			writeString(createTime)
			writeString(detail)
			// A null list is written as a single 0, while an empty list is written as 1 then 0, so
			// each one reads back as null or as an empty list.
			if (devices != null) {
				writeInt(1)
				writeInt(devices!!.size)
				devices!!.forEach{
					writeParcelable(it,flags)
				}
			} else {
				writeInt(0)
			}
			writeString(id)
			writeInt(if (isSelect) 1 else 0)
			writeString(planPath)
			writeString(roleId)
			writeString(status)
			writeString(title)
			writeString(updateBy)
			writeString(updateTime)
		}
	}

	companion object CREATOR : Parcelable.Creator<Scene> {
		override fun createFromParcel(parcel: Parcel): Scene {
			val createBy = parcel.readString()
			val createTime = parcel.readString()
			val detail = parcel.readString()
			// the device list is preceded by a presence flag and its size
			val devices: ArrayList<LightDevice>? = if (parcel.readInt() != 0) {
				val size = parcel.readInt()
				val list = ArrayList<LightDevice>(size)
				repeat(size) {
					list.add(parcel.readParcelable(Scene::class.java.classLoader))
				}
				list
			} else {
				null
			}
			val id = parcel.readString()
			// Decodes the 1 or 0 written for isSelect; any nonzero value reads as true.
			val isSelect = parcel.readInt() != 0
			val planPath = parcel.readString()
			val roleId = parcel.readString()
			val status = parcel.readString()
			val title = parcel.readString()
			val updateBy = parcel.readString()
			val updateTime = parcel.readString()
			return Scene(createBy, createTime, detail, devices, id, isSelect, planPath, roleId, status, title, updateBy, updateTime)
		}

		override fun newArray(size: Int): Array<Scene?> {
			return arrayOfNulls(size)
		}
	}
}
