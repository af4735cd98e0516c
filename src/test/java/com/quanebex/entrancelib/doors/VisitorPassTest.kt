/*
 * Drives the visitor-pass screens against the backend. A form filled in on VisitorAuthActivity
 * starts the pass page with url and phone extras, and the new entry appears at the top of the
 * form's history list. The pass page then loads that url in its WebView with fixed cache, file and
 * mixed-content settings. The apply helper types both fields, clicks, idles the main looper and
 * sleeps past the button's throttle, so several applies in one test each register. applications()
 * counts the account's history through the app's own service, so a refused form can be shown to
 * have sent nothing.
 */
package com.quanebex.entrancelib.doors

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.VisitorHistory
import com.quanebex.entrancelib.mvp.activity.entrance.VisitorAuthActivity
import com.quanebex.entrancelib.mvp.activity.entrance.VisitorQRCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** VisitorAuthActivity's form and history, and the pass page VisitorQRCodeActivity with its WeChat share. */
class VisitorPassTest : DoorScreens() {

    private fun history(auth: VisitorAuthActivity) = auth.findViewById<RecyclerView>(R.id.mRecyclerVisitor)!!

    private fun apply(auth: VisitorAuthActivity, name: String, phone: String) {
        auth.findViewById<EditText>(R.id.mEtVisitorName)!!.setText(name)
        auth.findViewById<EditText>(R.id.mEtVisitorPhone)!!.setText(phone)
        auth.findViewById<View>(R.id.mBtnApply)!!.performClick()
        // Idles the main looper so the click's validation, toast and any started intent are in
        // place before the caller asserts.
        ShadowLooper.idleMainLooper()
        Thread.sleep(550) // past the button's click throttle, which reads the real clock
    }

    /**
     * Flattens a view tree depth-first, with each parent before its children; a view that is not a
     * ViewGroup gives only itself. Used to reach sheet items and the empty-state text however
     * deeply the layout nests them.
     */
    private fun views(v: View): List<View> =
        listOf(v) + (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } }.orEmpty()

    /**
     * Reads the total field of the paged reply, not the length of the returned page, so the count
     * covers every application the account has made.
     */
    private fun applications(): Int = JsonUtils.json2PageList(service.getVisitorHistory(RequestData(hashMapOf(),
        hashMapOf("page" to "1-10"))).blockingFirst().string(), VisitorHistory::class.java)!!.obj!!.total

    @Test
    fun appliedPassOpensItsPageAndShowsInTheHistory() {
        val auth = open(VisitorAuthActivity::class.java)
        // The nanoTime suffix makes the name unlikely to repeat across runs, so the history check
        // finds this run's entry; for example 123456789012 % 100000 gives 89012.
        val name = "访客${System.nanoTime() % 100000}"
        apply(auth, name, "13712345678")
        var pass: Intent? = null
        // The block stores the started intent in pass and reports whether one exists yet.
        await("the pass page") { pass = started(auth); pass != null }
        assertEquals(VisitorQRCodeActivity::class.java.name, pass!!.component?.className)
        val url = pass!!.getStringExtra("url")!!
        // The url must be the backend's base followed by qr/<digits>.html; the url itself is the
        // failure message.
        assertTrue(url, url.matches(Regex("${backend.url()}qr/\\d+\\.html")))
        assertEquals("13712345678", pass!!.getStringExtra("phone"))
        // A successful apply clears the name field.
        assertEquals("", auth.findViewById<EditText>(R.id.mEtVisitorName)!!.text.toString())

        // The new name must be the first row, so the history lists the newest application first.
        await("the history") { shown(history(auth), R.id.mTvVisitorName).firstOrNull() == name }
        rowWith(history(auth), R.id.mTvVisitorName, name).performClick()
        // Tapping a history row must start the pass page again with the same url.
        assertEquals(url, started(auth)!!.getStringExtra("url"))

        // The captured intent is reused, so the page gets exactly the extras the form sent.
        val page = open(VisitorQRCodeActivity::class.java, pass)
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.mWebView)!!).lastLoadedUrl)
        val settings = page.findViewById<WebView>(R.id.mWebView)!!.settings
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.cacheMode)  // the pass is fetched afresh, never a cached copy
        assertFalse(settings.allowFileAccess)
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.mixedContentMode)
    }

    @Test
    fun shareOffersTheThreeWeChatTargetsAndSendsThroughTheSdk() {
        val page = open(VisitorQRCodeActivity::class.java, Intent(app, VisitorQRCodeActivity::class.java)
            .putExtra("url", backend.url() + "qr/1.html").putExtra("title", "访客通行证").putExtra("phone", "13712345678"))
        page.findViewById<View>(R.id.rightViewId)!!.performClick()
        val sheet = ShadowDialog.getLatestDialog()!!
        // Sheet items are told apart from other views by their Int tag; their order in the tree is
        // the order asserted next.
        val items = views(sheet.window!!.decorView).filter { it.tag is Int }
        assertEquals(listOf(page.getString(R.string.entrance_share_wechat), "朋友圈", "收藏"),
            items.map { it.findViewById<TextView>(R.id.base_sheet_item_text)!!.text.toString() })
        ShadowLog.clear()
        // items[1] is the second target; in the test environment the WeChat SDK logs a send
        // failure under its own tag, which shows the request reached the SDK.
        items[1].performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq failed") })
        assertFalse(sheet.isShowing)
    }

    @Test
    fun formRefusesABlankNameAndABadPhoneWithoutAsking() {
        // Counted before the screen opens, so any application sent by the refused clicks would
        // raise the total.
        val before = applications()
        val auth = open(VisitorAuthActivity::class.java)
        // A single space must count as a blank name.
        apply(auth, " ", "13712345678")
        assertEquals("请输入访客姓名", toast())
        // A seven-digit number must fail the phone check.
        apply(auth, "王五", "1371234")
        assertEquals("请输入正确的手机号", toast())
        assertNull(started(auth))
        assertEquals(before, applications())
    }

    @Test
    fun historyOfAnAccountWithoutApplicationsShowsTheEmptyState() {
        // A second account that has made no applications.
        signIn("13900139000", "pass2468")
        val auth = open(VisitorAuthActivity::class.java)
        val empty = auth.getString(R.string.base_status_empty)
        // Only a visible TextView with the empty-status string counts, so an empty view that
        // exists but is hidden does not pass the wait early.
        await("the empty state") { views(auth.findViewById(R.id.mStatusFrame)!!).any { it is TextView && it.text == empty && it.isShown } }
        assertEquals(0, history(auth).adapter!!.itemCount)
    }
}
