/*
 * Tests the light lists of LightRoomActivity against the service: both lists, paging past the end,
 * collecting and uncollecting, the two-level area filter and the confirmed switch. lights() always
 * settles tab 0 first and only then moves to tab 2, so the two tabs' loads do not overlap. Each
 * list is checked against what the service returns for it. Tests that change server state read it
 * back with light() or devices().
 */
package com.quanebex.entrancelib.rooms

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kyleduo.switchbutton.SwitchButton
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.mvp.activity.light.LightRoomActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** LightRoomActivity's light lists: tab 0 mine, tab 2 all (tab 1, the groups, is GroupTest's). */
class LightRoomTest : RoomScreens() {

    /** The list of tab [pos]; "mine" is let finish loading before its tab is left. */
    private fun lights(room: LightRoomActivity, pos: Int): RecyclerView {
        // Tab 0 must match the server's collected lights with its refresh layout idle before tab 2
        // is touched.
        val mine = settled(page(room, 0).findViewById(R.id.mRecyclerLight)!!, R.id.mTvLightName, devices(service::getCollectLight))
        if (pos == 0) return mine
        tab(room, 2)
        return settled(page(room, 2).findViewById(R.id.mRecyclerLight)!!, R.id.mTvLightName, devices(service::getAllLight))
    }

    @Test
    fun mineAndAllListTheServersLightsAndPageToTheEnd() {
        val room = open(LightRoomActivity::class.java)
        val all = lights(room, 2)
        // Six lights in all; the pull-up asks for a page that does not exist, the screen toasts
        // "no more" and the count stays six.
        assertEquals(6, all.adapter!!.itemCount)
        pullUp(all.parent.parent as SmartRefreshLayout)
        await("the end of the list") { toast() == "没有更多了" }
        assertEquals(6, all.adapter!!.itemCount)
    }

    @Test
    fun collectOnAllShowsInMineAndUncollectOnMineDropsIt() {
        // Starts with l3 uncollected, so the click below collects it whatever earlier tests left.
        collect("ILS", "l3", false)
        val room = open(LightRoomActivity::class.java)
        val all = lights(room, 2)
        rowWith(all, R.id.mTvLightName, "1号楼办公区灯带").findViewById<View>(R.id.mFLLightCollect)!!.performClick()
        await("collected") { devices(service::getCollectLight).any { it.pointDeviceId == "l3" } }
        // The row's star must switch to the collected icon once the server has the light.
        await("star") { drawableOf(rowWith(all, R.id.mTvLightName, "1号楼办公区灯带"), R.id.mIvLightCollect) == R.drawable.icon_collected }

        tab(room, 0)
        // Back on tab 0 the list must reload and settle on the new collected set.
        val mine = lights(room, 0)
        assertTrue("1号楼办公区灯带" in shown(mine, R.id.mTvLightName))
        rowWith(mine, R.id.mTvLightName, "1号楼办公区灯带").findViewById<View>(R.id.mFLLightCollect)!!.performClick()
        await("mine drops it") { "1号楼办公区灯带" !in shown(mine, R.id.mTvLightName) }
        assertFalse(devices(service::getCollectLight).any { it.pointDeviceId == "l3" })
    }

    @Test
    fun areaFilterFromTheDropDownNarrowsTheList() {
        val room = open(LightRoomActivity::class.java)
        // The filter's first-level areas load on their own; the wait keeps the drop-down from
        // opening empty.
        await("areas") { (room.findViewById<RecyclerView>(R.id.mRecyclerFirst)?.adapter?.itemCount ?: 0) > 0 }
        val all = lights(room, 2)
        room.findViewById<View>(R.id.mRLFilter)!!.performClick()
        val areas = room.findViewById<RecyclerView>(R.id.mRecyclerFirst)!!
        // Choosing an area fills the second level with its nodes, led by the no-limit entry 不限.
        rowWith(areas, R.id.mTvFilterName, "2号楼").performClick()
        val nodes = room.findViewById<RecyclerView>(R.id.mRecyclerSecond)!!
        assertEquals(listOf("不限", "1层走廊", "3层会议室"), shown(nodes, R.id.mTvFilterName))
        rowWith(nodes, R.id.mTvFilterName, "3层会议室").performClick()
        room.findViewById<View>(R.id.mBtnSure)!!.performClick()
        // Confirming leaves only the one light in that node, and the label counts one active
        // filter.
        await("filtered list") { shown(all, R.id.mTvLightName) == listOf("2号楼会议室吊灯") }
        assertEquals("筛选·1", room.findViewById<TextView>(R.id.mTvFilter)!!.text.toString())
    }

    @Test
    fun switchAsksFirstThenKeepsTheServersChangeOrRevertsWhenItFails() {
        val room = open(LightRoomActivity::class.java)
        val all = lights(room, 2)
        // Reads l3's state first so the test passes whether it starts on or off.
        val wasOn = light("l3").switchState == "1"
        fun switch(name: String) = rowWith(all, R.id.mTvLightName, name).findViewById<SwitchButton>(R.id.mSwitchLight)!!

        switch("1号楼办公区灯带").performClick()
        // The tap alone changes nothing: the switch keeps its old state until the dialog is
        // confirmed.
        assertEquals(wasOn, switch("1号楼办公区灯带").isChecked)
        clickDialog("确认")
        await("sent") { toast() == "下发成功" }
        assertEquals(if (wasOn) "0" else "1", light("l3").switchState)
        assertEquals(!wasOn, switch("1号楼办公区灯带").isChecked)

        // 2号楼走廊灯 is offline: the server refuses and the switch goes back off
        switch("2号楼走廊灯").performClick()
        clickDialog("确认")
        await("refused") { toast()?.contains("离线") == true }
        assertFalse(switch("2号楼走廊灯").isChecked)
        // The server state stays off, so the refusal changed nothing.
        assertTrue(light("l4").switchState == "0")
    }
}
