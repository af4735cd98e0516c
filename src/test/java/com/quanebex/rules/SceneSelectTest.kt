/*
 * Starts DoorSelectActivity with a type extra and, for scenes, earlier choices passed as
 * Parcelable SelectDTOs under "data", then waits for the rows to load while advancing the looper
 * 50 ms per poll. Scenes (type "3") are a single choice: a row comes back checked from the earlier
 * choice, tapping another moves the check, and save returns result code 6971 with the chosen
 * items, or shows a toast when nothing is chosen. Doors and cameras (types "0" and "2") each list
 * five rows.
 */
package com.quanebex.rules

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.SelectDTO
import com.quanebex.entrancelib.mvp.activity.entrance.DoorSelectActivity
import com.quanebex.iot.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** DoorSelectActivity: doors and cameras are listed to pick; scenes (type "3") allow a single choice, earlier choices come back checked. */
class SceneSelectTest : AppTest() {

    @Test
    fun scenesAreASingleChoice() {
        signIn()
        // s1 is passed as the earlier choice and should come back checked.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), DoorSelectActivity::class.java)
            .putExtra("type", "3").putParcelableArrayListExtra("data", arrayListOf(SelectDTO("s1", "上班模式", type = "3")))
        val activity = Robolectric.buildActivity(DoorSelectActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerDoor)!!
        waitUntil("scenes") { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); activity.adapter.itemCount == 3 }
        // Measuring and laying out binds the three rows so each has a view holder.
        fun rows(): List<View> {
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 600, 1200)
            return (0 until 3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        }
        fun checked() = rows().map { it.findViewById<CheckBox>(R.id.mCbSelect)!!.isChecked }
        fun save() = activity.findViewById<View>(R.id.mBtn)!!.performClick()

        assertEquals(listOf(true, false, false), checked())   // the earlier choice
        // Tapping another row unchecks the first: only one scene stays chosen.
        rows()[1].performClick()
        assertEquals(listOf(false, true, false), checked())
        save()
        // Save finishes with result code 6971, carrying only the scene now checked.
        assertEquals(6971, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getParcelableArrayListExtra<SelectDTO>("data")!!
        assertEquals(listOf("s2"), result.map { it.id })

        rows()[1].performClick()                               // unchecking leaves nothing chosen
        assertEquals(listOf(false, false, false), checked())
        ShadowToast.reset()
        // With nothing chosen, save shows a toast, which the looper must run before it can be
        // read.
        save()
        ShadowLooper.idleMainLooper()
        assertEquals("请至少选择一个", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun doorsAndCamerasAreListedToPick() {
        signIn()
        // Each type is paired with the name its first row must have.
        for ((type, first) in listOf("0" to "1号楼大厅正门", "2" to "1号楼大厅摄像机")) {
            val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), DoorSelectActivity::class.java).putExtra("type", type)
            val activity = Robolectric.buildActivity(DoorSelectActivity::class.java, intent).setup().get()
            waitUntil("rows of type $type") { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); activity.adapter.itemCount == 5 }
            assertEquals(first, activity.adapter.data!![0].name)
        }
    }
}
