/*
 * Opens each ARouter path in turn after signIn(), checks that the started intent names the
 * expected activity, then builds that activity from the same intent with Robolectric. It then runs
 * the route's own check that the extras reached the screen, and shows is the view-tree search
 * those checks use.
 */
package com.quanebex.usercenter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.tablayout.SlidingTabLayout
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.iot.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NavigationTest : AppTest() {

    /**
     * Searches depth-first: a TextView matches only when its whole text equals the string, a
     * ViewGroup matches when any descendant does, and any other view never matches.
     */
    private fun shows(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text?.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun eachPathOpensItsScreenWithItsExtras() {
        signIn()
        // The play screen must display this pointPositionName, and that exact string is what its
        // route's check searches for.
        val camera = LightDevice(pointDeviceId = "c1", pointPositionName = "1号楼大厅摄像机")
        // Each entry holds the postcard with its extras, the activity class name after
        // com.quanebex, and a check on the built activity; { _ -> true } verifies only the class.
        val routes: List<Triple<Postcard, String, (Activity) -> Boolean>> = listOf(
            Triple(ARouter.getInstance().build("/app/main"), "mainlib.mvp.activity.MainActivity", { _ -> true }),
            Triple(ARouter.getInstance().build("/userCenter/login"), "usercenter.LoginActivity", { _ -> true }),
            Triple(ARouter.getInstance().build("/main/webview").withString("url", backend.url()).withString("title", "用户协议"),
                "mainlib.mvp.activity.AgreementActivity", { a -> shows(a.window.decorView, "用户协议") }),
            Triple(ARouter.getInstance().build("/entrance/main"), "entrancelib.mvp.activity.entrance.EntranceRoomActivity", { _ -> true }),
            Triple(ARouter.getInstance().build("/light/main"), "entrancelib.mvp.activity.light.LightRoomActivity", { _ -> true }),
            Triple(ARouter.getInstance().build("/video/main").withString("type", "add"),
                "entrancelib.mvp.activity.video.VideoRoomActivity",
                { a -> a.findViewById<SlidingTabLayout>(R.id.mSlidingTab)!!.currentTab == 1 }),
            Triple(ARouter.getInstance().build("/video/play").withParcelable("data", camera),
                "entrancelib.mvp.activity.video.VideoPlayActivity", { a -> shows(a.window.decorView, "1号楼大厅摄像机") }),
            Triple(ARouter.getInstance().build("/author/room"), "entrancelib.mvp.activity.entrance.VisitorAuthActivity", { _ -> true }),
        )
        for ((postcard, screen, showsExtras) in routes) {
            postcard.navigation()
            // nextStartedActivity removes the intent it returns, so each pass reads only what its
            // own navigation() started, and a route that starts nothing yields null.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // The path names the failing route, and the null-safe chain makes a missing intent
            // fail here rather than crash.
            assertEquals(postcard.path, "com.quanebex.$screen", intent?.component?.className)
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent!!.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get().idle()
            assertTrue(postcard.path, showsExtras(activity))
        }
    }
}
