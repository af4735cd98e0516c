/*
 * Opens SearchActivity with LIGHT_TYPE after seeding the "search_history" string set, then
 * searches by setting the text and sending the IME send action. A repeated keyword is kept once
 * and a blank one not at all; the chips are built when the screen opens, so a new keyword shows
 * only on the next open. Clicking a chip fills the search field with its keyword, and the delete
 * button clears both the stored set and the chips.
 */
package com.quanebex.rules

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.baselib.widget.FlowLayout
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.mvp.activity.SearchActivity
import com.quanebex.iot.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** SearchActivity's keyword history, kept in SP "search_history" and shown as chips. */
class SearchHistoryTest : AppTest() {

    /**
     * Each call builds a new activity, which is how a keyword saved earlier shows up as a chip.
     */
    private fun open(): SearchActivity = Robolectric.buildActivity(SearchActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("type", SearchActivity.LIGHT_TYPE)).setup().get()

    private fun SearchActivity.chips(): List<TextView> =
        findViewById<FlowLayout>(R.id.mFlowLayout)!!.let { flow -> (0 until flow.childCount).map { flow.getChildAt(it) as TextView } }

    /**
     * The send action stands in for pressing search on the keyboard.
     */
    private fun SearchActivity.search(keyword: String) =
        findViewById<EditText>(R.id.mEtSearch)!!.apply { setText(keyword) }.onEditorAction(EditorInfo.IME_ACTION_SEND)

    @Test
    fun keywordsAreKeptOnceShownNextTimeAndCleared() {
        signIn()
        SPStaticUtils.put("search_history", setOf("大厅"))
        val first = open()
        first.search("走廊")
        first.search("走廊")
        first.search("   ")
        // The second "走廊" adds nothing to the set, and the whitespace-only keyword is not stored.
        assertEquals(setOf("大厅", "走廊"), SPStaticUtils.getStringSet("search_history"))
        // The first screen still shows only its seeded chip, since chips are built on open.
        assertEquals(listOf("大厅"), first.chips().map { it.text.toString() })

        val second = open()
        val chips = second.chips()
        // Compared as sets, because the chip order is not checked.
        assertEquals(setOf("大厅", "走廊"), chips.map { it.text.toString() }.toSet())
        for (chip in chips) {   // a chip searches for its own keyword
            chip.performClick()
            assertEquals(chip.text.toString(), second.findViewById<EditText>(R.id.mEtSearch)!!.text.toString())
        }
        // After a chip search the history chips are hidden.
        assertEquals(View.GONE, second.findViewById<View>(R.id.mFlowLayout)!!.visibility)

        // mFLDel clears the stored set and removes every chip.
        second.findViewById<View>(R.id.mFLDel)!!.performClick()
        assertEquals(emptySet<String>(), SPStaticUtils.getStringSet("search_history"))
        assertEquals(0, second.chips().size)
    }
}
