package com.quanebex.rules

import com.quanebex.iot.AppTest
import com.quanebex.mainlib.data.domain.HomeOperate
import com.quanebex.mainlib.mvp.adapter.ControlOperateAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The menu editor's drag rules: top area (home) 0 until the hint row, then the other items. "_" is a placeholder. */
class ControlOperateMoveTest : AppTest() {

    private fun adapter(top: String, bottom: String) = ControlOperateAdapter().apply {
        fun items(s: String) = s.map { HomeOperate(it.toString(), menuId = if (it == '_') null else it.toString()) }.toMutableList()
        topData = items(top)
        bottomData = items(bottom)
    }

    private fun ControlOperateAdapter.state() =
        topData!!.joinToString("") { it.menuId ?: "_" } + "|" + bottomData!!.joinToString("") { it.menuId ?: "_" }

    private fun rejected(editor: ControlOperateAdapter, from: Int, to: Int, toast: String? = null) {
        val before = editor.state()
        ShadowToast.reset()
        assertFalse("$from -> $to", editor.onItemMove(from, to))
        assertEquals(before, editor.state())
        ShadowLooper.idleMainLooper()
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun homeItemsMoveDownWhileThreeStay() {
        val editor = adapter("ABCD_", "E")   // hint row at 5
        assertEquals(7, editor.itemCount)
        assertEquals(editor.ITEM_TYPE_HINT, editor.getItemViewType(5))
        rejected(editor, 5, 0)               // the hint row
        rejected(editor, 4, 0)               // a placeholder
        rejected(editor, 0, 4)               // onto a placeholder
        assertTrue(editor.onItemMove(0, 1))
        assertEquals("BACD_|E", editor.state())
        assertTrue(editor.onItemMove(0, 6))  // lands where it was dropped
        assertEquals("ACD_|EB", editor.state())
        rejected(editor, 0, 5, "首页最少展示3个消息卡片")

        val full = adapter("ABCDEF", "_") // a full home gets a placeholder back; the bottom one goes
        assertTrue(full.onItemMove(0, 7))
        assertEquals("BCDEF_|A", full.state())
    }

    @Test
    fun otherItemsMoveUpWhileSixAtMost() {
        val editor = adapter("ABCD_", "EF")  // hint row at 5
        rejected(editor, 6, 5)               // onto the hint row
        assertTrue(editor.onItemMove(6, 1))
        assertEquals("AEBCD_|F", editor.state())
        assertTrue(editor.onItemMove(7, 5))  // onto the placeholder of a six-row home
        assertEquals("AEBCDF|_", editor.state())
        rejected(editor, 7, 0)               // the placeholder below

        val full = adapter("ABCDEF", "G")
        rejected(full, 7, 0, "首页最多展示6个消息卡片")

        val short = adapter("ABC_", "E") // the last item leaving keeps a drop target below
        assertTrue(short.onItemMove(5, 0))
        assertEquals("EABC_|_", short.state())
        assertTrue(short.onItemMove(1, 6))
        assertEquals("EBC_|A", short.state())
    }
}
