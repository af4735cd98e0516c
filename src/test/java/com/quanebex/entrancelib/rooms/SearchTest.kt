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
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** SearchActivity: type 1 lights, 2 doors, 3 cameras. */
class SearchTest : RoomScreens() {
    private val nameOf = mapOf(1 to R.id.mTvLightName, 2 to R.id.mTvDoorName, 3 to R.id.mTvVideoName)

    private fun search(type: Int, keyword: String? = null): SearchActivity {
        val screen = open(SearchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("type", type))
        if (keyword != null) {
            screen.findViewById<EditText>(R.id.mEtSearch)!!.setText(keyword)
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
        for ((type, keyword, found) in listOf(Triple(1, "会议室", "2号楼会议室吊灯"), Triple(2, "车库", "车库B1闸机"),
                Triple(3, "走廊", "2号楼走廊摄像机"))) {
            val screen = search(type, keyword)
            await("$keyword found") { results(screen, type) == listOf(found) }
        }
    }

    @Test
    fun keepsItsHistoryWhoseChipsSearchAgainUntilCleared() {
        val first = search(1, "吊灯")
        await("results") { results(first, 1) == listOf("2号楼会议室吊灯") }
        val screen = search(1)
        assertEquals(listOf("吊灯"), chips(screen).map { it.text.toString() })
        chips(screen)[0].performClick()
        assertEquals("吊灯", screen.findViewById<EditText>(R.id.mEtSearch)!!.text.toString())
        await("results again") { results(screen, 1) == listOf("2号楼会议室吊灯") }
        screen.findViewById<View>(R.id.mFLDel)!!.performClick()
        assertEquals(emptyList<TextView>(), chips(screen))
        assertEquals(emptySet<String>(), SPStaticUtils.getStringSet("search_history"))
        assertEquals(0, chips(search(1)).size)
    }

    @Test
    fun pagesToTheEnd() {
        val screen = search(3, "")
        await("all cameras") { results(screen, 3).size == 5 }
        pullUp(screen.findViewById(R.id.mSmartRefresh)!!)
        await("the end of the list") { toast() == "没有更多了" }
        assertEquals(5, results(screen, 3).size)
    }

    @Test
    fun collectsAFoundLight() {
        collect("ILS", "l6", false)
        val screen = search(1, "车库")
        await("found") { results(screen, 1) == listOf("车库B1照明") }
        val rv = screen.findViewById<RecyclerView>(R.id.mRecyclerSearch)!!
        row(rv, 0).findViewById<View>(R.id.mFLLightCollect)!!.performClick()
        await("collected") { devices(service::getCollectLight).any { it.pointDeviceId == "l6" } }
        await("star") { drawableOf(row(rv, 0), R.id.mIvLightCollect) == R.drawable.icon_collected }
        collect("ILS", "l6", false)
    }

    @Test
    fun switchesAFoundLight() {
        val screen = search(1, "车库")
        await("found") { results(screen, 1) == listOf("车库B1照明") }
        val wasOn = light("l6").switchState == "1"
        val rv = screen.findViewById<RecyclerView>(R.id.mRecyclerSearch)!!
        row(rv, 0).findViewById<SwitchButton>(R.id.mSwitchLight)!!.performClick()
        clickDialog("确认")
        await("sent") { toast() == "下发成功" }
        assertEquals(if (wasOn) "0" else "1", light("l6").switchState)
        assertEquals(!wasOn, row(rv, 0).findViewById<SwitchButton>(R.id.mSwitchLight)!!.isChecked)
    }
}
