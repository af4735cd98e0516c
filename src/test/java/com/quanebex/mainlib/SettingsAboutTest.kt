/*
 * Covers the settings and about screens: cache clearing, the password-change form and its
 * sign-out, the agreement pages with their WebView settings, signing out, and the about screen's
 * update download and service dial. Started activities are read from Robolectric's queue through
 * nextIntent or startedActivity, and each read pops one, so a check sees the click just before it.
 * The password test uses a fresh account because it changes what the server holds.
 */
package com.quanebex.mainlib

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import com.quanebex.baselib.dao.AppDataBase
import com.quanebex.baselib.data.domain.PermissionDTO
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.baselib.utils.SPUtils
import com.quanebex.baselib.widget.MultiView
import com.quanebex.mainlib.mvp.activity.AboutUsActivity
import com.quanebex.mainlib.mvp.activity.AgreementActivity
import com.quanebex.mainlib.mvp.activity.AgreementListActivity
import com.quanebex.mainlib.mvp.main.MySettingActivity
import com.quanebex.mainlib.mvp.main.SettingPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class SettingsAboutTest : MainAreaTest() {

    /**
     * The sign-in screen's class name, expected after a password change and after signing out.
     */
    private val login = "com.quanebex.usercenter.LoginActivity"

    private fun settings() = Robolectric.buildActivity(MySettingActivity::class.java).setup().get()

    private fun nextIntent(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun settingsShowsTheCacheSizeAndClearsIt() {
        // A 4 KB file in the cache directory makes the shown size non-zero. Confirming with 是 must
        // reset the label to "0K" and delete the file.
        val junk = File(RuntimeEnvironment.getApplication().cacheDir, "junk.bin").apply { writeBytes(ByteArray(4096)) }
        val screen = settings()
        val cache = screen.findViewById<MultiView>(R.id.mMVClearCache)!!
        assertNotEquals("0K", cache.rightTextView.text.toString())
        cache.performClick()
        clickInDialog("是")
        assertEquals("0K", cache.rightTextView.text.toString())
        assertFalse(junk.exists())
    }

    @Test
    fun passwordChangeChecksItsFieldsAndSignsOutToSignInOnSuccess() {
        // "phone" is stored beforehand so the test can check that the sign-out after a password
        // change keeps it.
        val phone = freshAccount("old12345")
        SPStaticUtils.put("phone", phone)
        settings().findViewById<View>(R.id.mMVPasswordChange)!!.performClick()
        val intent = nextIntent()
        assertEquals("2", intent.getStringExtra("type"))
        val passwordScreen = Robolectric.buildActivity(SettingPasswordActivity::class.java, intent).setup().get()
        val old = passwordScreen.findViewById<EditText>(R.id.edit_new_order_ps)!!
        val new = passwordScreen.findViewById<EditText>(R.id.edit_order_ps)!!
        val confirm = passwordScreen.findViewById<EditText>(R.id.edit_confirm_order_ps)!!
        val submit = passwordScreen.findViewById<View>(62532)!!
        // Idling after the click lets any toast the click posts appear before it is read.
        fun tryWith(oldText: String, newText: String, confirmText: String) {
            old.setText(oldText); new.setText(newText); confirm.setText(confirmText); submit.performClick(); passwordScreen.idle()
        }
        // The checks run in order: an empty current password, then new and confirm differing, then
        // the format rule (abc123 has six characters, under the 8 minimum). A wrong old password
        // passes the local checks, the server refuses it, and the screen stays open.
        tryWith("", "", "")
        assertEquals("请输入当前密码", toast())
        tryWith("old12345", "new23456", "new23457")
        assertEquals("请两次输入相同密码", toast())
        tryWith("old12345", "abc123", "abc123")
        assertEquals("密码须为8-16位字母和数字组合", toast())
        tryWith("bad12345", "new23456", "new23456")
        waitUntil("server refusal") { toast() == "原密码错误" }
        assertFalse(passwordScreen.isFinishing)
        tryWith("old12345", "new23456", "new23456")
        // Success finishes the screen, shows a toast and opens sign-in. The final signIn uses the
        // new password, so it exercises the server's change.
        waitUntil("password changed") { passwordScreen.isFinishing }
        assertEquals("修改成功", toast())
        assertEquals(login, startedActivity())
        assertEquals(phone, SPStaticUtils.getString("phone"))
        signIn(phone, "new23456")
    }

    @Test
    fun agreementListOpensBothPages() {
        settings().findViewById<View>(R.id.mMVAgreementList)!!.performClick()
        assertEquals(AgreementListActivity::class.java.name, nextIntent().component!!.className)
        val list = Robolectric.buildActivity(AgreementListActivity::class.java).setup().get()
        // Each row opens AgreementActivity with a url ending in its page. The WebView must load
        // exactly that url and the page must show its title.
        for ((row, page, title) in listOf(
            Triple(R.id.mMVUserAgreement, "agreement.html", "用户协议"),
            Triple(R.id.mMVPrivacyAgreement, "secret.html", "隐私政策")
        )) {
            list.findViewById<View>(row)!!.performClick()
            val intent = nextIntent()
            assertEquals(AgreementActivity::class.java.name, intent.component!!.className)
            assertTrue(intent.getStringExtra("url")!!.endsWith(page))
            val web = Robolectric.buildActivity(AgreementActivity::class.java, intent).setup().get()
            assertEquals(intent.getStringExtra("url"), shadowOf(web.findViewById<WebView>(R.id.mWebView)!!).lastLoadedUrl)
            val webSettings = web.findViewById<WebView>(R.id.mWebView)!!.settings  // the page's scripts reach no local files or plain-http content
            assertFalse(webSettings.allowFileAccess)
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webSettings.mixedContentMode)
            assertTrue(web.window.decorView.find(title) != null)
        }
    }

    /**
     * A permission row and a non-empty "userInfo" are stored first, so the test can see that
     * signing out empties both.
     */
    @Test
    fun signOutClearsTheSessionAndOpensSignIn() {
        signIn()
        val screen = settings()
        val dao = AppDataBase.getInstance(screen).permissionDao()
        dao.insertAll(PermissionDTO(id = "p21", url = "visitorAccess"))
        SPUtils.getInstance().put("userInfo", "{}")
        screen.findViewById<View>(R.id.mBtnLoginOff)!!.performClick()
        clickInDialog("是")
        assertEquals(login, startedActivity())
        assertTrue(screen.isFinishing)
        assertTrue(dao.all.isEmpty())
        assertEquals("", SPUtils.getInstance().getString("userInfo"))
    }

    /**
     * The version label ends in 1.0.0 while the backend offers 1.0.1. The download option enqueues
     * one DownloadManager request. Ids 0 to 2 are probed, and single() requires exactly one of
     * them to exist, with the backend's download path as its URI.
     */
    @Test
    fun aboutShowsTheVersionChecksForUpdateDownloadsItAndDialsService() {
        signIn()
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertTrue(about.window.decorView.text(R.id.mTvUserName).endsWith("1.0.0"))
        about.findViewById<View>(R.id.mMVUpdate)!!.performClick()
        waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.window?.decorView?.find("发现新版本1.0.1") != null }
        clickInDialog("下载并更新")
        val downloads = shadowOf(about.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        assertEquals(backend.url() + "download/wlwApp-1.0.1.apk", shadowOf((0L..2L).mapNotNull { downloads.getRequest(it) }.single()).uri.toString())

        // The service row opens a dialog listing the number. Clicking the number starts
        // ACTION_DIAL with a tel: URI, which opens the dialer without placing a call.
        about.findViewById<View>(R.id.mMVService)!!.performClick()
        clickInDialog("400-000-0000")
        val dial = nextIntent()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-000-0000", dial.dataString)
    }
}
