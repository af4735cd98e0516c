/*
 * Checks that SmartLifeRoomActivity opens with its title and four tabs and lets tab 0's list
 * settle on the collected lights, and that HVACSystemActivity opens without finishing.
 */
package com.quanebex.entrancelib.rooms

import android.widget.TextView
import com.flyco.tablayout.SlidingTabLayout
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.mvp.activity.havc.HVACSystemActivity
import com.quanebex.entrancelib.mvp.activity.smartLife.SmartLifeRoomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SmartLifeAndHvacTest : RoomScreens() {
    @Test
    fun smartLifeAndHvacScreensOpen() {
        val life = open(SmartLifeRoomActivity::class.java)
        assertEquals("智慧生活", life.findViewById<TextView>(R.id.mTvTitle)!!.text.toString())
        val tabs = life.findViewById<SlidingTabLayout>(R.id.mSlidingTab)!!
        assertEquals(listOf("我的", "窗帘窗户", "窗帘", "窗户"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        // Tab 0 must settle on getCollectLight's list, the same collected list as
        // LightRoomActivity's first tab.
        settled(page(life, 0).findViewById(R.id.mRecyclerLight)!!, R.id.mTvLightName, devices(service::getCollectLight))

        val hvac = open(HVACSystemActivity::class.java)
        // A screen that finishes straight after opening fails here.
        assertFalse(hvac.isFinishing)
    }
}
