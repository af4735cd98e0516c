/*
 * Writes each hand-written Parcelable into a Parcel, then writes a sentinel int, reads both back
 * and compares them with the original. If a type writes and reads different numbers of fields, the
 * value differs or the sentinel is read from the wrong place. Each type is tried filled and with
 * nulls or empty lists in its fields.
 */
package com.quanebex.rules

import android.os.Parcel
import android.os.Parcelable
import com.quanebex.baselib.data.domain.Account
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.data.domain.Organ
import com.quanebex.baselib.data.domain.Role
import com.quanebex.baselib.data.domain.User
import com.quanebex.baselib.data.domain.UserX
import com.quanebex.baselib.network.domain.Message
import com.quanebex.entrancelib.data.domain.SelectDTO
import com.quanebex.iot.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

/** The hand-written Parcelables screens pass as extras ("user" to ModifyInfoActivity, "data" to/from DoorSelectActivity). */
class ParcelRoundTripTest : AppTest() {

    /**
     * The Parcel is recycled in finally, so it is returned to the pool even when an assertion
     * fails.
     */
    private fun <T : Parcelable> roundTrip(value: T): T {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(value, 0)
            parcel.writeInt(42)               // whatever follows must still read right
            // Rewinds to the start so reading sees what was just written.
            parcel.setDataPosition(0)
            // The test's class loader is passed so the Parcelable's creator can be found.
            val back = parcel.readParcelable<T>(javaClass.classLoader)
            assertEquals(42, parcel.readInt())
            return back!!
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun everyFieldSurvivesTheTrip() {
        // Besides fully filled values, some have null nested objects, null strings or empty lists.
        val values = listOf(
            Message("100004", "登录失效"),
            User(Account("h.png", "张工", "0", "1990-05-20", "13800138000", "330106199005200011"), false,
                Organ("物业中心"), listOf(Role("staff", "r1", "员工"), Role("guest", "r2", "访客")), "1", UserX("u1", "张工")),
            User(Account(null, null, null, null, null), true, null, emptyList(), null, null),
            User(null, null, null, null, null, null),
            SelectDTO("s1", "上班模式", listOf(LightDevice("l1", "大厅灯", params = null)), true, "3"),
            SelectDTO(null, null, null, false, "0")
        )
        for (value in values) assertEquals(value, roundTrip(value))
    }
}
