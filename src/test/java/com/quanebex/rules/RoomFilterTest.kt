/*
 * For each room screen, signs in, waits until the area list (mRecyclerFirst) is filled, then taps
 * rows in it and in the node list (mRecyclerSecond). checkNoLimitRules opens the filter with
 * mRLFilter and checks the "不限" row: it is chosen whenever no node is, picking it clears the
 * nodes, and the count after confirm appears in mTvFilter. checkPosted observes the screen's
 * LiveEventBus key and records what each confirm posts after picks, clears, repeated confirms and
 * a tab switch; the smart life screen posts under the same key as the light screen.
 */
package com.quanebex.rules

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SlidingTabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.entrancelib.mvp.activity.entrance.OpenDoorActivity
import com.quanebex.entrancelib.mvp.activity.light.LightRoomActivity
import com.quanebex.entrancelib.mvp.activity.smartLife.SmartLifeRoomActivity
import com.quanebex.entrancelib.mvp.activity.video.VideoRoomActivity
import com.quanebex.entrancelib.mvp.adapter.FilterLeftAdapter
import com.quanebex.iot.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** The "不限" (no limit) rules of the area/node filter, and what its confirm posts after clear and tab switches, per screen. */
class RoomFilterTest : AppTest() {

    @Test
    fun doorFilter() = checkNoLimitRules(OpenDoorActivity::class.java)

    @Test
    fun lightFilter() = checkNoLimitRules(LightRoomActivity::class.java)

    @Test
    fun doorFilterPostsNoStaleChoice() = checkPosted(OpenDoorActivity::class.java, "BUS_DOOR_MINE")

    @Test
    fun lightFilterPostsNoStaleChoice() = checkPosted(LightRoomActivity::class.java, "BUS_LIGHT_MINE")

    @Test
    fun videoFilterPostsNoStaleChoice() = checkPosted(VideoRoomActivity::class.java, "BUS_VIDEO")

    @Test
    fun smartLifeFilterPostsNoStaleChoice() = checkPosted(SmartLifeRoomActivity::class.java, "BUS_LIGHT_MINE")

    /**
     * Measuring and laying out at 600x1000 binds every row, so each position has a holder; every
     * row's view must be a TextView.
     */
    private fun RecyclerView.rows(): List<TextView> {
        measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 600, 1000)
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView as TextView }
    }

    private fun checkNoLimitRules(screen: Class<out Activity>) {
        signIn()
        val activity = Robolectric.buildActivity(screen).setup().get()
        // The areas load asynchronously, so this waits until the first list has any rows.
        waitUntil("areas") { activity.findViewById<RecyclerView>(R.id.mRecyclerFirst)?.adapter?.itemCount ?: 0 > 0 }
        val left = activity.findViewById<RecyclerView>(R.id.mRecyclerFirst)!!
        val right = activity.findViewById<RecyclerView>(R.id.mRecyclerSecond)!!
        activity.findViewById<View>(R.id.mRLFilter)!!.performClick()
        fun tap(list: RecyclerView, i: Int) = list.rows()[i].performClick()
        fun names() = right.rows().joinToString(",") { it.text }
        // A row counts as chosen when its view is selected.
        fun chosen() = right.rows().filter { it.isSelected }.joinToString(",") { it.text }

        tap(left, 0)
        assertEquals("不限,1层大厅,2层办公区", names())
        assertEquals("不限", chosen())
        tap(right, 1)
        assertEquals("1层大厅", chosen())          // a node replaces "不限"
        tap(right, 2)
        assertEquals("1层大厅,2层办公区", chosen()) // several nodes at once
        tap(right, 1)
        tap(right, 2)
        assertEquals("不限", chosen())             // none left: "不限" again
        tap(right, 1)
        tap(right, 0)
        assertEquals("不限", chosen())             // "不限" clears the nodes
        tap(right, 0)
        assertEquals("不限", chosen())             // and stays chosen when tapped again
        tap(right, 2)
        // Tapping the same area again rebuilds its nodes without adding another "不限" and resets
        // them to "不限".
        tap(left, 0)
        assertEquals("不限,1层大厅,2层办公区", names()) // no second "不限"
        assertEquals("不限", chosen())
        // A node is picked in 1号楼, then the area switches to 2号楼.
        tap(right, 1)
        tap(left, 1)
        assertEquals("不限,1层走廊,3层会议室", names())
        // The new area starts at "不限", and the pick left in 1号楼 is cleared from its data too.
        assertEquals("不限", chosen())
        assertTrue((left.adapter as FilterLeftAdapter).data[0].nodes!!.none { it.isSelect })
        assertEquals("2号楼", left.rows().single { it.isSelected }.text)
        // Two nodes are chosen before confirm, so the label shows a count of 2.
        tap(right, 1)
        tap(right, 2)
        activity.findViewById<View>(R.id.mBtnSure)!!.performClick()
        assertEquals("筛选·2", activity.findViewById<TextView>(R.id.mTvFilter)!!.text.toString())
    }

    /** Confirm posts "area:nodes", or "-" for no filter: after a clear, a pick made after it, and a tab switch. */
    private fun checkPosted(screen: Class<out Activity>, key: String) {
        signIn()
        val activity = Robolectric.buildActivity(screen).setup().get()
        waitUntil("areas") { activity.findViewById<RecyclerView>(R.id.mRecyclerFirst)?.adapter?.itemCount ?: 0 > 0 }
        val left = activity.findViewById<RecyclerView>(R.id.mRecyclerFirst)!!
        val right = activity.findViewById<RecyclerView>(R.id.mRecyclerSecond)!!
        val posted = mutableListOf<String>()
        // Each posted Area becomes "name:chosen node names"; a null post becomes "-".
        val observer = Observer<Area?> { area ->
            posted += area?.let { it.name + ":" + it.nodes.orEmpty().filter { n -> n.isSelect }.joinToString(",") { n -> n.name!! } } ?: "-"
        }
        // observeForever needs no lifecycle owner, so the observer is removed in finally to keep
        // it from outliving this test.
        LiveEventBus.get(key, Area::class.java).observeForever(observer)
        fun tap(list: RecyclerView, i: Int) = list.rows()[i].performClick()
        fun click(id: Int) = activity.findViewById<View>(id)!!.performClick()
        // Idling the looper delivers the post to the observer before the next step.
        fun confirm() { click(R.id.mBtnSure); ShadowLooper.idleMainLooper() }
        try {
            // Picking 1层大厅 in 1号楼 posts "1号楼:1层大厅"; after a clear, that confirm and the next
            // unchanged one both post "-".
            tap(left, 0); tap(right, 1); confirm()
            click(R.id.mLLClear); confirm()
            confirm()
            // After a clear, only the pick made afterwards is posted, so 1号楼's node does not
            // reappear.
            click(R.id.mLLClear); tap(left, 1); tap(right, 2); confirm()
            (activity.findViewById<SlidingTabLayout>(R.id.mSlidingTab)!!.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
            // Switching to the second tab drops the choice, so this confirm posts "-".
            confirm()
            assertEquals(listOf("1号楼:1层大厅", "-", "-", "2号楼:3层会议室", "-"), posted)
        } finally {
            LiveEventBus.get(key, Area::class.java).removeObserver(observer)
        }
    }
}
