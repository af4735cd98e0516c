/*
 * Puts a LightMineAdapter with three devices into a RecyclerView inside a plain activity, clicks
 * each row's switch, answers the confirm dialog, and records every request map and open flag
 * passed to onCheckedChangeListener. A device's switchState decides the direction: "0" leads to an
 * open request built from the "ON" param, "1" to a close request built from the "OFF" param.
 * Fields that are null in the param are left out of the request, and time is checked only for its
 * type.
 */
package com.quanebex.rules

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.data.domain.LightParam
import com.quanebex.entrancelib.mvp.adapter.LightMineAdapter
import com.quanebex.iot.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The open/close request LightMineAdapter builds from a device's params, after the user confirms. */
class LightSwitchRequestTest : AppTest() {

    /**
     * Searches the latest dialog's view tree depth first for a TextView whose text matches
     * exactly, then clicks it; if none matches, the !! throws.
     */
    private fun tapInDialog(text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
    }

    @Test
    fun confirmedSwitchSendsTheOnOrOffParamOfTheDevice() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val on = LightParam("开灯", "ON", "dev", "info", "attr", "p1", "pi1", null)
        val off = LightParam("关灯", "OFF", "dev", null, null, "p2", null, "9")
        val sent = mutableListOf<Pair<Map<String, Any>, Boolean>>()
        val adapter = LightMineAdapter().apply {
            data = listOf(
                LightDevice("l1", "大厅灯", switchState = "0", params = listOf(on, off)),
                LightDevice("l2", "走廊灯", switchState = "1", params = listOf(on, off)),
                LightDevice("l3", "车库灯", params = null)
            )
            // The request is copied so the recorded map stays as it was when sent.
            onCheckedChangeListener = { request, _, open -> sent += HashMap(request) to open }
        }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        // Measuring and laying out at a full screen size binds all three rows, so each view holder
        // can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        fun switch(i: Int) = (list.findViewHolderForAdapterPosition(i) as LightMineAdapter.ViewHolder).mSwitchLight

        assertEquals(View.GONE, switch(2).visibility)   // no params, no request to build
        switch(0).performClick()
        assertFalse(switch(0).isChecked)                // kept until confirmed
        tapInDialog("取消")
        // Cancelling sends no request.
        assertTrue(sent.isEmpty())
        switch(0).performClick()
        tapInDialog("确认")
        switch(1).performClick()
        tapInDialog("确认")

        // l1 has switchState "0", so its confirmed tap opens.
        val (open, isOpen) = sent[0]
        assertTrue(isOpen)
        // time is only checked to be a Long, then removed before the map is compared.
        assertTrue(open["time"] is Long)
        // The on param's last field is null and the request carries param "1", and every non-null
        // field of the param appears under its own key.
        assertEquals(mapOf("code" to "ON", "deviceCode" to "dev", "infoCode" to "info", "localeDeviceAttr" to "attr",
            "pointId" to "p1", "pointDeviceId" to "l1", "pointInfoId" to "pi1", "param" to "1", "openOrClose" to "1", "flag" to 1),
            open - "time")
        val (close, isClose) = sent[1]
        assertFalse(isClose)
        // The off param's null fields are absent, and its last field "9" is sent as param.
        assertEquals(mapOf("code" to "OFF", "deviceCode" to "dev", "pointId" to "p2", "pointDeviceId" to "l2",
            "param" to "9", "openOrClose" to "0", "flag" to 1), close - "time")
        // The cancelled tap added nothing, so only the two confirmed taps remain.
        assertEquals(2, sent.size)
    }
}
