/*
 * Drives SearchActivity for its three device kinds, chosen by the type extra: keyword search for
 * each, the saved search history and its chips, paging, and collecting and switching a found
 * light. search() opens a fresh screen and, given a keyword, types it and fires the send editor
 * action. results() reads the name view that nameOf maps to the type. History lives in the
 * search_history preference set, so it carries from one screen to the next until cleared.
 */
package com.quanebex.entrancelib.rooms

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kyleduo.switchbutton.SwitchButton
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.baselib.widget.FlowLayout
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.mvp.activity.SearchActivity
import com.quanebex.entrancelib.mvp.activity.SearchActivity.Companion.DOOR_TYPE
import com.quanebex.entrancelib.mvp.activity.SearchActivity.Companion.LIGHT_TYPE
import com.quanebex.entrancelib.mvp.activity.SearchActivity.Companion.VIDEO_TYPE
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** SearchActivity: type 1 lights, 2 doors, 3 cameras. */
class SearchTest : RoomScreens() {
    /**
     * Each type's rows show their name in a different view id; getValue throws for a type missing
     * from the map.
     */
    private val nameOf = mapOf(LIGHT_TYPE to R.id.mTvLightName, DOOR_TYPE to R.id.mTvDoorName, VIDEO_TYPE to R.id.mTvVideoName)

    private fun search(type: Int, keyword: String? = null): SearchActivity {
        val screen = open(SearchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("type", type))
        if (keyword != null) {
            screen.findViewById<EditText>(R.id.mEtSearch)!!.setText(keyword)
            // The search is started by the send editor action, not by typing.
            screen.findViewById<EditText>(R.id.mEtSearch)!!.onEditorAction(EditorInfo.IME_ACTION_SEND)
        }
        return screen
    }

    private fun results(screen: SearchActivity, type: Int): List<String> {
        return shown(screen.findViewById(R.id.mRecyclerSearch)!!, nameOf.getValue(type))
    }

    private fun chips(screen: SearchActivity): List<TextView> {
        val flow = screen.findViewById<FlowLayout>(R.id.mFlowLayout)!!
        return (0 until flow.childCount).map { flow.getChildAt(it) as TextView }
    }

    @Test
    fun findsEachKindByKeyword() {
        // Each keyword must match exactly one device of its kind.
        for ((type, keyword, found) in listOf(Triple(LIGHT_TYPE, "会议室", "2号楼会议室吊灯"),
                Triple(DOOR_TYPE, "车库", "车库B1闸机"), Triple(VIDEO_TYPE, "走廊", "2号楼走廊摄像机"))) {
            val screen = search(type, keyword)
            await("$keyword found") { results(screen, type) == listOf(found) }
        }
    }

    @Test
    fun keepsItsHistoryWhoseChipsSearchAgainUntilCleared() {
        val first = search(LIGHT_TYPE, "吊灯")
        await("results") { results(first, LIGHT_TYPE) == listOf("2号楼会议室吊灯") }
        // A second screen opened with no keyword must show the earlier keyword as a chip, since
        // history is kept in preferences.
        val screen = search(LIGHT_TYPE)
        assertEquals(listOf("吊灯"), chips(screen).map { it.text.toString() })
        // Tapping a chip fills the field and searches again.
        chips(screen)[0].performClick()
        assertEquals("吊灯", screen.findViewById<EditText>(R.id.mEtSearch)!!.text.toString())
        await("results again") { results(screen, LIGHT_TYPE) == listOf("2号楼会议室吊灯") }
        // Clearing empties both the chips and the stored set, and a freshly opened screen then
        // shows none.
        screen.findViewById<View>(R.id.mFLDel)!!.performClick()
        assertEquals(emptyList<TextView>(), chips(screen))
        assertEquals(emptySet<String>(), SPStaticUtils.getStringSet("search_history"))
        assertEquals(0, chips(search(LIGHT_TYPE)).size)
    }

    @Test
    fun pagesToTheEnd() {
        // An empty keyword lists every camera, five in all, and paging on finds no more.
        val screen = search(VIDEO_TYPE, "")
        await("all cameras") { results(screen, VIDEO_TYPE).size == 5 }
        pullUp(screen.findViewById(R.id.mSmartRefresh)!!)
        await("the end of the list") { toast() == "没有更多了" }
        assertEquals(5, results(screen, VIDEO_TYPE).size)
    }

    @Test
    fun collectsAFoundLight() {
        // Uncollects first so the click collects, and again at the end so l6 is left uncollected
        // for other tests.
        collect("ILS", "l6", false)
        val screen = search(LIGHT_TYPE, "车库")
        await("found") { results(screen, LIGHT_TYPE) == listOf("车库B1照明") }
        val rv = screen.findViewById<RecyclerView>(R.id.mRecyclerSearch)!!
        row(rv, 0).findViewById<View>(R.id.mFLLightCollect)!!.performClick()
        await("collected") { devices(service::getCollectLight).any { it.pointDeviceId == "l6" } }
        await("star") { drawableOf(row(rv, 0), R.id.mIvLightCollect) == R.drawable.icon_collected }
        collect("ILS", "l6", false)
    }

    @Test
    fun switchesAFoundLight() {
        val screen = search(LIGHT_TYPE, "车库")
        await("found") { results(screen, LIGHT_TYPE) == listOf("车库B1照明") }
        // Reads l6's state first so the test passes whether it starts on or off.
        val wasOn = light("l6").switchState == "1"
        val rv = screen.findViewById<RecyclerView>(R.id.mRecyclerSearch)!!
        row(rv, 0).findViewById<SwitchButton>(R.id.mSwitchLight)!!.performClick()
        clickDialog("确认")
        await("sent") { toast() == "下发成功" }
        assertEquals(if (wasOn) "0" else "1", light("l6").switchState)
        assertEquals(!wasOn, row(rv, 0).findViewById<SwitchButton>(R.id.mSwitchLight)!!.isChecked)
    }
}
