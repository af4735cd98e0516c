/*
 * Covers light groups reached from the groups tab of LightRoomActivity: creating and editing them
 * through LightArrayActivity and its device picker, switching a whole group from its card, and
 * deleting it. Each test reads the outcome back through the service with groups() and light().
 * Each test also removes the group it made, so later tests start from the same group list. Setup
 * such as newGroup writes straight to the service, so only the step under test goes through the
 * screens.
 */
package com.quanebex.entrancelib.rooms

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Group
import com.quanebex.entrancelib.mvp.activity.entrance.DoorSelectActivity
import com.quanebex.entrancelib.mvp.activity.light.LightArrayActivity
import com.quanebex.entrancelib.mvp.activity.light.LightRoomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The groups tab of LightRoomActivity, LightArrayActivity and its device picker DoorSelectActivity. */
class GroupTest : RoomScreens() {

    /**
     * Opens the room screen, moves to tab 1 and returns the screen together with the group list
     * inside that tab's page.
     */
    private fun groupsTab(): Pair<LightRoomActivity, RecyclerView> {
        val room = open(LightRoomActivity::class.java)
        tab(room, 1)
        return room to page(room, 1).findViewById(R.id.mRecyclerArray)!!
    }


    /**
     * Waits for the name first, since the list loads asynchronously and rowWith needs the text to
     * be present.
     */
    private fun groupRow(rv: RecyclerView, name: String): View {
        await("group $name") { name in shown(rv, R.id.mTvGroupName) }
        return rowWith(rv, R.id.mTvGroupName, name)
    }

    /** Opens the picker from [screen], checks the [picks] rows and returns what it hands back. */
    private fun pick(screen: Activity, checked: List<String>, vararg picks: String) {
        // mFLAdd must start the picker for a result with request code 1621; the same request
        // intent is used to open the picker and later to deliver its result.
        screen.findViewById<View>(R.id.mFLAdd)!!.performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(1621, request.requestCode)
        val picker = open(DoorSelectActivity::class.java, request.intent)
        val rows = picker.findViewById<RecyclerView>(R.id.mRecyclerDoor)!!
        // Waits until all six selectable lights have loaded.
        await("lights to pick") { rows.adapter!!.itemCount == 6 }
        fun box(name: String) = rowWith(rows, R.id.mTvSelectName, name).findViewById<CheckBox>(R.id.mCbSelect)!!
        // The rows already checked must be exactly [checked], in list order, so the picker
        // preselects the group's current devices.
        assertEquals(checked, shown(rows, R.id.mTvSelectName).filter { box(it).isChecked })
        // With nothing preselected, confirming before any pick must be refused with the "please
        // select at least one" toast.
        if (checked.isEmpty()) {
            picker.findViewById<View>(R.id.mBtn)!!.performClick()
            assertEquals("请至少选择一个", toast())
        }
        // Each pick toggles its row on; picking a row that is already checked would uncheck it and
        // fail the assertion.
        picks.forEach { rowWith(rows, R.id.mTvSelectName, it).performClick(); assertTrue(box(it).isChecked) }
        picker.findViewById<View>(R.id.mBtn)!!.performClick()
        // The picker must finish with result code 6971; receiveResult then hands its result intent
        // back to screen as a real activity result would.
        assertEquals(6971, shadowOf(picker).resultCode)
        shadowOf(screen).receiveResult(request.intent, 6971, shadowOf(picker).resultIntent)
    }

    /**
     * Saving must toast [done] and finish the editing screen.
     */
    private fun save(screen: LightArrayActivity, name: String, done: String) {
        screen.findViewById<EditText>(R.id.mEtArrayName)!!.setText(name)
        screen.findViewById<View>(R.id.mBtnSure)!!.performClick()
        await(done) { toast() == done }
        assertTrue(screen.isFinishing)
    }

    /**
     * A set of the group's device ids, empty when it has none, so the server's order does not
     * matter.
     */
    private fun ids(group: Group) = group.getObject().orEmpty().map { it.pointDeviceId }.toSet()

    @Test
    fun createdWithANameAndDevicesPickedInThePicker() {
        val (room, list) = groupsTab()
        room.findViewById<View>(R.id.mBtnAddArray)!!.performClick()
        val screen = open(LightArrayActivity::class.java, shadowOf(room).nextStartedActivity)
        // A new group starts with nothing checked, which also exercises the empty-confirm refusal.
        pick(screen, emptyList(), "2号楼会议室吊灯", "车库B1照明")
        assertEquals(listOf("2号楼会议室吊灯", "车库B1照明"),
            shown(screen.findViewById(R.id.mRecyclerLightArray)!!, R.id.mTvArrayName))
        save(screen, "新建灯组", "新建成功")
        // The two picked names must be stored as devices l5 and l6.
        assertEquals(setOf("l5", "l6"), ids(groups().first { it.groupName == "新建灯组" }))
        groupRow(list, "新建灯组")
        // Removes the group so later tests see the same list.
        service.delGroup(groups().first { it.groupName == "新建灯组" }.groupId!!).blockingFirst()
    }

    @Test
    fun editedFromItsCardKeepsItsIdWithTheNewNameAndDevices() {
        // Made through the service with l1 only, which the picker must show as its one checked
        // row.
        val id = newGroup("编辑前灯组", "l1").groupId!!
        val (room, list) = groupsTab()
        groupRow(list, "编辑前灯组").findViewById<View>(R.id.mBtnGroupEdit)!!.performClick()
        val screen = open(LightArrayActivity::class.java, shadowOf(room).nextStartedActivity)
        assertEquals("编辑前灯组", screen.findViewById<EditText>(R.id.mEtArrayName)!!.text.toString())
        pick(screen, listOf("1号楼大厅主灯"), "1号楼大厅筒灯")
        save(screen, "编辑后灯组", "编辑成功")
        // Looked up by the old id, so the edit must have updated this group in place rather than
        // adding another.
        val group = groups().first { it.groupId == id }
        assertEquals("编辑后灯组", group.groupName)
        assertEquals(setOf("l1", "l2"), ids(group))
        groupRow(list, "编辑后灯组")
        service.delGroup(id).blockingFirst()
    }

    @Test
    fun switchedOnAndOffFromItsCard() {
        val id = newGroup("开关灯组", "l3", "l6").groupId!!
        val (_, list) = groupsTab()
        groupRow(list, "开关灯组").findViewById<View>(R.id.mBtnGroupOpen)!!.performClick()
        await("on") { toast() == "已开启" }
        // Both member lights must be on at the server after the card's on button.
        assertEquals(listOf("1", "1"), listOf(light("l3").switchState, light("l6").switchState))
        groupRow(list, "开关灯组").findViewById<View>(R.id.mBtnGroupClose)!!.performClick()
        await("off") { toast() == "已关闭" }
        assertEquals(listOf("0", "0"), listOf(light("l3").switchState, light("l6").switchState))
        service.delGroup(id).blockingFirst()
    }

    @Test
    fun deletedAfterItsConfirm() {
        newGroup("删除灯组", "l5")
        val (_, list) = groupsTab()
        groupRow(list, "删除灯组").findViewById<View>(R.id.mBtnGroupDel)!!.performClick()
        // Nothing is deleted until the dialog's delete button is clicked.
        clickDialog("删除")
        // Waits for both the success toast and the row leaving the list, since the list reloads
        // after the toast.
        await("deleted") { toast() == "删除成功" && "删除灯组" !in shown(list, R.id.mTvGroupName) }
        assertFalse(groups().any { it.groupName == "删除灯组" })
    }
}
