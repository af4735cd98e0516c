/*
 * Drives OpenDoorActivity and compares its two door lists with what the same server returns
 * through WorkServiceImpl. Each list is found in the pager fragment tagged with the pager id and
 * the position. Every check waits until the list shows the expected names, then lets the refresh
 * animation end. Collecting is checked both in the row and on the server.
 */
package com.quanebex.entrancelib.doors

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SlidingTabLayout
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.mvp.activity.SearchActivity
import com.quanebex.entrancelib.mvp.activity.entrance.OpenDoorActivity
import com.quanebex.entrancelib.widget.DropDownView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** OpenDoorActivity: the door lists, tab 0 mine (collected) and tab 1 all, their filter drop-down and search. */
class OpenDoorTest : DoorScreens() {

    /**
     * The tab strip's first child holds one view per tab, so index 0 is mine and 1 is all. Idling
     * the looper lets the page switch finish.
     */
    private fun tab(lists: OpenDoorActivity, index: Int) {
        (lists.findViewById<SlidingTabLayout>(R.id.mSlidingTab)!!.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The door list of tab [pos], once it shows [expected] (or anything, when null). */
    private fun doorList(lists: OpenDoorActivity, pos: Int, expected: List<String>? = null): RecyclerView {
        // This is the tag FragmentPagerAdapter gives its pages. The fragment exists only after the
        // pager has created that page.
        val rv = lists.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.mViewPagerLight}:$pos")!!
            .requireView().findViewById<RecyclerView>(R.id.mRecyclerLight)!!
        // With no expected list, any non-empty list passes. Otherwise the names must match exactly
        // and in order.
        await("doors of tab $pos") { expected?.equals(names(rv)) ?: names(rv).isNotEmpty() }
        settle()
        return rv
    }

    private fun names(rv: RecyclerView) = shown(rv, R.id.mTvDoorName)

    private fun star(rv: RecyclerView, name: String) = rowWith(rv, R.id.mTvDoorName, name).findViewById<View>(R.id.mFLDoorCollect)!!

    @Test
    fun mineAndAllListTheServersDoorsAndPageToTheEnd() {
        val lists = open(OpenDoorActivity::class.java)
        doorList(lists, 0, doors(mine = true).map { it.pointPositionName!! })
        tab(lists, 1)
        val all = doorList(lists, 1, doors(mine = false).map { it.pointPositionName!! })
        // The server holds five doors, all on the first page, so pulling up must only report the
        // end and add no rows.
        assertEquals(5, all.adapter!!.itemCount)
        // The RecyclerView sits two levels inside the refresh layout, which is the view that
        // receives the drag.
        pullUp(all.parent.parent as View)
        await("the end of the list") { toast() == "没有更多了" }
        assertEquals(5, all.adapter!!.itemCount)
    }

    @Test
    fun eachTabKeepsItsListWhenTheScreenIsRecreated() {
        // setup() followed by recreate() puts the screen through a configuration change before any
        // check, so the lists come from the restored screen.
        val lists = Robolectric.buildActivity(OpenDoorActivity::class.java).setup().recreate().get()
        doorList(lists, 0, doors(mine = true).map { it.pointPositionName!! })
        tab(lists, 1)
        doorList(lists, 1, doors(mine = false).map { it.pointPositionName!! })
    }

    @Test
    fun collectOnAllShowsInMineAndUncollectOnMineDropsIt() {
        // Starts with d2 uncollected, so the star click below collects it rather than uncollecting
        // it.
        collect("d2", false)
        val lists = open(OpenDoorActivity::class.java)
        tab(lists, 1)
        val all = doorList(lists, 1)
        star(all, "1号楼办公区门").performClick()
        // The server and the row's icon are checked separately, and both must change.
        await("collected") { doors(mine = true).any { it.pointDeviceId == "d2" } }
        await("star") { drawableOf(rowWith(all, R.id.mTvDoorName, "1号楼办公区门"), R.id.mIvDoorCollect) == R.drawable.icon_collected }

        tab(lists, 0)
        val mine = doorList(lists, 0)
        await("mine lists it") { "1号楼办公区门" in names(mine) }
        star(mine, "1号楼办公区门").performClick()
        await("mine drops it") { "1号楼办公区门" !in names(mine) }
        assertFalse(doors(mine = true).any { it.pointDeviceId == "d2" })
    }

    @Test
    fun dropDownFiltersByAreaThenByNodesAndResetShowsAllAgain() {
        val lists = open(OpenDoorActivity::class.java)
        // Waits for the area rows before opening the menu, because the menu picks from them.
        await("areas") { (lists.findViewById<RecyclerView>(R.id.mRecyclerFirst)?.adapter?.itemCount ?: 0) > 0 }
        tab(lists, 1)
        val all = doorList(lists, 1)
        val drop = lists.findViewById<DropDownView>(R.id.mDropView)!!
        val label = lists.findViewById<TextView>(R.id.mTvFilter)!!
        fun menu() = lists.findViewById<View>(R.id.mRLFilter)!!.performClick()
        fun sure() = lists.findViewById<View>(R.id.mBtnSure)!!.performClick()
        val areas = lists.findViewById<RecyclerView>(R.id.mRecyclerFirst)!!
        val nodes = lists.findViewById<RecyclerView>(R.id.mRecyclerSecond)!!

        menu()
        assertTrue(drop.isShowing)
        rowWith(areas, R.id.mTvFilterName, "2号楼").performClick()
        // Picking an area fills the second column with that area's nodes, led by a fixed first
        // entry.
        assertEquals(listOf("不限", "1层走廊", "3层会议室"), shown(nodes, R.id.mTvFilterName))
        sure()
        // Confirming closes the drop-down and reloads the all list with the area filter.
        assertFalse(drop.isShowing)
        await("the area's doors") { names(all) == listOf("2号楼侧门", "2号楼会议室门") }
        settle()

        menu()
        rowWith(nodes, R.id.mTvFilterName, "3层会议室").performClick()
        sure()
        await("the node's doors") { names(all) == listOf("2号楼会议室门") }
        settle()
        // A node filter adds a suffix to the label. Clearing the filter restores the bare text,
        // which is checked below.
        assertEquals("筛选·1", label.text.toString())

        menu()
        lists.findViewById<View>(R.id.mLLClear)!!.performClick()
        sure()
        await("all doors") { names(all).size == 5 }
        assertEquals("筛选", label.text.toString())
    }

    @Test
    fun searchButtonOpensTheDoorSearch() {
        val lists = open(OpenDoorActivity::class.java)
        lists.findViewById<View>(R.id.mFLSearch)!!.performClick()
        val search = started(lists)!!
        assertEquals(SearchActivity::class.java.name, search.component?.className)
        // 0 is what getIntExtra returns for a missing extra.
        assertEquals(SearchActivity.DOOR_TYPE, search.getIntExtra("type", 0))
    }
}
