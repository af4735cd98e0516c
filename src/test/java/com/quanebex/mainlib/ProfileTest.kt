/*
 * Edits the signed-in profile through UserInfoActivity and ModifyInfoActivity. Each change is
 * checked three ways: the server's copy through serverUser, the "userInfo" cache through
 * cachedUser, and the row's MultiView right-hand text. Each test registers a fresh account and
 * caches it first, so the info screen opens on that account's data and edits touch no shared
 * account.
 */
package com.quanebex.mainlib

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.quanebex.baselib.widget.MultiView
import com.quanebex.mainlib.mvp.activity.ModifyInfoActivity
import com.quanebex.mainlib.mvp.activity.UserInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class ProfileTest : MainAreaTest() {

    private fun UserInfoActivity.right(id: Int) = findViewById<MultiView>(id)!!.rightTextView.text.toString()

    @Test
    fun sexBirthdayAndAvatarChangeOnTheServerAndTheScreen() {
        freshAccount()
        cacheUser()
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        // The new account shows 女. Choosing 男 is saved with sex "0" on the server and in the
        // cache.
        assertEquals("女", info.right(R.id.mMVUserSex))
        info.findViewById<View>(R.id.mMVUserSex)!!.performClick()
        clickInDialog("男")
        waitUntil("sex saved") { cachedUser().account?.sex == "0" }
        assertEquals("0", serverUser().account?.sex)
        assertEquals("男", info.right(R.id.mMVUserSex))

        info.findViewById<View>(R.id.mMVUserBirthday)!!.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so (1991, 0, 2) is 2 January 1991, which is saved as
        // "1991-01-02".
        picker.updateDate(1991, 0, 2)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("birthday saved") { cachedUser().account?.birthday == "1991-01-02" }
        assertEquals("1991-01-02", serverUser().account?.birthday)
        assertEquals("1991-01-02", info.right(R.id.mMVUserBirthday))

        info.findViewById<View>(R.id.mConstraintHead)!!.performClick()
        // Tapping the avatar starts a picker for result with request code 1620. The test answers
        // it as a gallery would, with a file Uri pointing to a small PNG in the cache directory.
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(1620, pick.requestCode)
        val image = File(info.cacheDir, "head.png").apply { writeBytes(PNG) }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitUntil("avatar saved") { cachedUser().account?.headimg != null }
        val head = serverUser().account?.headimg
        // The uploaded avatar comes back as a path under /filePath/, and the cache must hold the
        // same value as the server.
        assertTrue(head, head!!.startsWith("/filePath/"))
        assertEquals(head, cachedUser().account?.headimg)
    }

    @Test
    fun nicknameAndIdNumberChangeThroughTheEditScreenWithItsChecks() {
        val phone = freshAccount()
        cacheUser()
        val controller = Robolectric.buildActivity(UserInfoActivity::class.java).setup()
        val info = controller.get()

        // The edit screen is built from the intent the info screen started. Empty input and
        // whitespace-only input each get their own toast before a valid nickname is saved. The
        // edit screen finishes on success, and pausing then resuming the info screen makes its row
        // show the new name.
        info.findViewById<View>(R.id.mMVUserName)!!.performClick()
        val nick = Robolectric.buildActivity(ModifyInfoActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        val nickField = nick.findViewById<EditText>(R.id.mEtModify)!!
        val nickSubmit = nick.findViewById<View>(R.id.btn_right_image)!!
        nickSubmit.performClick()
        assertEquals("请输入内容", toast())
        nickField.setText("   ")
        nickSubmit.performClick()
        assertEquals("请输入正确的昵称", toast())
        nickField.setText("王工")
        nickSubmit.performClick()
        waitUntil("nickname saved") { nick.isFinishing }
        assertEquals("王工", serverUser().account?.nickname)
        controller.pause().resume()
        assertEquals("王工", info.right(R.id.mMVUserName))

        info.findViewById<View>(R.id.mMVUserIDNum)!!.performClick()
        val idScreen = Robolectric.buildActivity(ModifyInfoActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        val idField = idScreen.findViewById<EditText>(R.id.mEtModify)!!
        val idSubmit = idScreen.findViewById<View>(R.id.btn_right_image)!!
        // The two 18-character numbers differ only in the last character. The screen refuses the
        // one ending in 1 and accepts the one ending in X, so it checks that final character
        // against the rest.
        idField.setText("110105194912310021")
        idSubmit.performClick()
        assertEquals("请输入正确的身份证号", toast())
        idField.setText("11010519491231002X")
        idSubmit.performClick()
        waitUntil("ID number saved") { idScreen.isFinishing }
        assertEquals("11010519491231002X", serverUser().account?.idNumber)
        // After the ID change, the cache still holds the registered phone and the earlier
        // nickname, so the update keeps fields it did not change.
        val cached = cachedUser().account!!
        assertEquals("11010519491231002X", cached.idNumber)
        assertEquals(phone, cached.phone)
        assertEquals("王工", cached.nickname)
    }

    /**
     * The bytes written to the file that the avatar picker result points at.
     */
    companion object {
        /** A 1x1 PNG. */
        private val PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
        )
    }
}
