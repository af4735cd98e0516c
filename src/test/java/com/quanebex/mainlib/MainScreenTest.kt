/*
 * Drives MainActivity against the in-process backend. Each test signs in, or registers a fresh
 * account when it changes server data, then builds the activity and switches tabs through the
 * FragmentTabHost. Tab fragments are found by their "mainFragment-<index>" tag. Replies come back
 * on background threads and post to the main looper, so checks on loaded data go through
 * waitUntil. The tests cover the home menu, cameras, weather and location requests, the me tab,
 * the update dialog, back-press exit and the menu editor round trip.
 */
package com.quanebex.mainlib

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentTabHost
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanebex.baselib.dao.AppDataBase
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.clpc.MVP.main.fragment.NewsFragment
import com.quanebex.mainlib.data.domain.HomeOperate
import com.quanebex.mainlib.data.impl.MainServiceImpl
import com.quanebex.mainlib.mvp.activity.ControlOperateActivity
import com.quanebex.mainlib.mvp.activity.MainActivity
import com.quanebex.mainlib.mvp.adapter.ControlOperateAdapter
import com.quanebex.mainlib.mvp.adapter.HomeFragmentOperateAdapter
import com.quanebex.mainlib.mvp.adapter.HomeFragmentVideoAdapter
import com.quanebex.mainlib.mvp.adapter.HomeVideoGridAdapter
import com.rensatra.usercenter.data.protocol.AppUpdateInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class MainScreenTest : MainAreaTest() {

    private fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Setting currentTab queues a fragment transaction. idle runs it before the tag lookup, and
     * requireView throws if the fragment has no view yet, so a broken tab switch fails here.
     */
    private fun MainActivity.tab(i: Int): View {
        findViewById<FragmentTabHost>(R.id.mTabHost)!!.currentTab = i
        idle()
        return supportFragmentManager.findFragmentByTag("mainFragment-$i")!!.requireView()
    }

    /**
     * An adapter with null data gives an empty list, which the callers' waits treat as not loaded
     * yet.
     */
    private fun View.menuNames(): List<String?> =
        (findViewById<RecyclerView>(R.id.mRecyclerOperate)!!.adapter as HomeFragmentOperateAdapter).data.orEmpty().map { it.name }

    @Test
    fun mainOpensOnHomeLoadsUserStoresPermissionsAndLeavesOnSecondBack() {
        // signIn stores the session cookie that the main screen's requests go out with.
        signIn()
        val main = openMain()
        val tabs = main.findViewById<FragmentTabHost>(R.id.mTabHost)!!
        assertEquals(0, tabs.currentTab)
        assertEquals(2, tabs.tabWidget.tabCount)
        assertTrue(tabs.tabWidget.getChildAt(0).find("首页") != null && tabs.tabWidget.getChildAt(1).find("我的") != null)
        val dao = AppDataBase.getInstance(main).permissionDao()
        // The permission tree and the user arrive asynchronously, in the database and in the
        // "userInfo" cache. The test waits for both before opening the me tab, so the name and
        // phone shown there come from loaded data.
        waitUntil("permission tree") { dao.all.any { it.url == "visitorAccess" } }
        waitUntil("user") { cachedUserOrNull()?.account?.nickname == "张工" }
        val me = main.tab(1)
        assertEquals("张工", me.text(R.id.mTvUserName))
        // The phone 13800138000 is shown masked, keeping the first three and last four digits.
        assertEquals("138****8000", me.text(R.id.mTvPhone))

        // The first back press keeps the activity and shows a toast. A second press, reusing the
        // same event, finishes it.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        main.idle()
        assertFalse(main.isFinishing)
        assertEquals("再次按返回退出", toast())
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(main.isFinishing)
    }

    /**
     * Any exception from cachedUser, such as one raised before a user is cached, becomes null, so
     * the wait polls again instead of failing.
     */
    private fun cachedUserOrNull() = try { cachedUser() } catch (e: Exception) { null }

    @Test
    fun mainOffersAForcedNewerVersion() {
        signIn()
        val main = openMain()
        waitUntil("update offer") { ShadowDialog.getLatestDialog()?.window?.decorView?.find("发现新版本1.0.1") != null }
        val offer = ShadowDialog.getLatestDialog()!!
        assertTrue("a version forced with \"3\" may be put off", shadowOf(offer).isCancelable)
        offer.dismiss()
        val answer = MainServiceImpl().getUpdateInfo(RequestData(mapOf("softCode" to "wlwApp", "type" to "1", "platform" to "2"))).blockingFirst().string()
        val info = JsonUtils.json2NormalObject(answer, AppUpdateInfo::class.java)!!.obj!!
        main.onSuccess(info.copy(forceUpdate = "1"))
        main.idle()
        val dialog = ShadowDialog.getLatestDialog()!!
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.findViewById<View>(com.quanebex.baselib.R.id.base_dialog_negative)!!.visibility)
    }

    @Test
    fun homeShowsMenuCamerasTitleAndWeatherOnRefresh() {
        signIn()
        val home = openMain().tab(0)
        waitUntil("menu") { home.menuNames().isNotEmpty() }
        assertEquals(listOf("门禁系统", "照明系统", "监控系统"), home.menuNames())
        val videos = home.findViewById<RecyclerView>(R.id.mRecyclerVideo)!!
        // Cameras and the title load separately from the menu, so each one is polled.
        waitUntil("cameras") { (videos.adapter as HomeFragmentVideoAdapter<*>).data?.size == 2 }
        waitUntil("title") { home.text(R.id.mTvOrigin) == "示范园区物业中心" }

        // The change-line button swaps in a grid adapter and GridLayoutManager over the same two
        // cameras, and a second click swaps back. The two clicks are 550 ms apart in wall-clock
        // time, not looper time.
        home.findViewById<View>(R.id.mIvChangeLine)!!.performClick()
        assertTrue(videos.adapter is HomeVideoGridAdapter<*> && videos.layoutManager is GridLayoutManager)
        assertEquals(2, videos.adapter!!.itemCount)
        Thread.sleep(550)
        home.findViewById<View>(R.id.mIvChangeLine)!!.performClick()
        assertTrue(videos.adapter is HomeFragmentVideoAdapter<*> && videos.layoutManager !is GridLayoutManager)

        // The city stays empty until a refresh. autoRefresh starts an animated refresh, so the
        // fake clock is advanced two seconds before waiting for the weather reply.
        assertEquals("", home.text(R.id.mTvLocationCity))
        home.findViewById<SmartRefreshLayout>(R.id.mSmartHome)!!.autoRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitUntil("weather") { home.text(R.id.mTvLocationCity) == "杭州" }
        assertEquals("26", home.text(R.id.mTvTemperature))
        assertEquals("68%", home.text(R.id.mTvHumidity))
    }

    /**
     * Both location permissions are granted and both providers are enabled, but there is no last
     * known fix. Showing home then registers exactly one update listener, the me tab removes it,
     * and returning to home registers it again, so the counts go 1, 0, 1.
     */
    @Test
    fun homeAsksForLocationWithNoEarlierFixAndAgainWhenItShowsAgain() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { location.setProviderEnabled(it, true) }
        val main = openMain()
        main.tab(0)
        assertEquals(1, location.locationUpdateListeners.size)  // no last known fix, as after a reboot
        main.tab(1)
        assertEquals(0, location.locationUpdateListeners.size)
        main.tab(0)
        assertEquals(1, location.locationUpdateListeners.size)
    }

    /**
     * commitNow adds NewsFragment synchronously into the content frame, so its title can be found
     * without idling. This test does not sign in.
     */
    @Test
    fun newsPageShowsItsTitle() {
        val main = openMain()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, NewsFragment()).commitNow()
        assertTrue(main.window.decorView.find("消息提醒") != null)
    }

    /**
     * The 200 ms clock advance lets the list lay out its item holders before
     * findViewHolderForAdapterPosition reads them. startedActivity pops the next started intent,
     * so each read sees the click just before it. The room at position 0 is polled because it does
     * not start at once on click.
     */
    @Test
    fun homeMenuOpensLightCameraAndDoorRooms() {
        signIn()
        val home = openMain().tab(0)
        val menu = home.findViewById<RecyclerView>(R.id.mRecyclerOperate)!!
        waitUntil("menu") { home.menuNames().size == 3 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        fun open(i: Int) = menu.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        open(1)
        assertEquals("com.quanebex.entrancelib.mvp.activity.light.LightRoomActivity", startedActivity())
        open(2)
        assertEquals("com.quanebex.entrancelib.mvp.activity.video.VideoRoomActivity", startedActivity())
        open(0)
        var started: String? = null
        waitUntil("door room") { started = startedActivity(); started != null }
        assertEquals("com.quanebex.entrancelib.mvp.activity.entrance.EntranceRoomActivity", started)
    }

    /**
     * A fresh account is used because saving the edited menu changes what the server holds for
     * that user. The More button passes five operations in "data": the three on home plus two
     * more.
     */
    @Test
    fun moreEditsTheMenuAndHomeShowsItOnResume() {
        freshAccount()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get().tab(0)
        waitUntil("menu") { home.menuNames().size == 3 }
        home.findViewById<View>(R.id.mBtnMore)!!.performClick()
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ControlOperateActivity::class.java.name, intent.component!!.className)
        assertEquals(5, intent.getParcelableArrayListExtra<HomeOperate>("data")!!.size)

        val edit = Robolectric.buildActivity(ControlOperateActivity::class.java, intent).setup().get()
        val adapter = edit.findViewById<RecyclerView>(R.id.mRecyclerOperate)!!.adapter as ControlOperateAdapter
        // top: 3 shown + placeholder, hint row at 4, bottom: 智慧生活 (5), 暖通空调 (6)
        assertEquals(listOf("门禁系统", "照明系统", "监控系统", "长按拖动更多系统到此处"), adapter.topData!!.map { it.name })
        // onItemMove(5, 0) moves the first bottom item to the front of the top list. Home is then
        // expected to show that item followed by the original three.
        assertTrue(adapter.onItemMove(5, 0))
        edit.findViewById<View>(R.id.mRight)!!.performClick()
        waitUntil("saved") { edit.isFinishing }

        // pause then resume runs home's resume path on the same activity, so the same home view is
        // checked for the saved order.
        controller.pause().resume()
        waitUntil("new menu on home") { home.menuNames() == listOf("智慧生活", "门禁系统", "照明系统", "监控系统") }
    }

    /**
     * Each click is checked right after it because startedActivity pops one intent per read. The
     * update check goes over the network, so its dialog is polled.
     */
    @Test
    fun meOpensProfileAboutAndSettingsAndChecksForUpdate() {
        signIn()
        val me = openMain().tab(1)
        me.findViewById<View>(R.id.mConstraintInfo)!!.performClick()
        assertEquals("com.quanebex.mainlib.mvp.activity.UserInfoActivity", startedActivity())
        me.findViewById<View>(R.id.mMVAboutUs)!!.performClick()
        assertEquals("com.quanebex.mainlib.mvp.activity.AboutUsActivity", startedActivity())
        me.findViewById<View>(R.id.mMVSetting)!!.performClick()
        assertEquals("com.quanebex.mainlib.mvp.main.MySettingActivity", startedActivity())
        me.findViewById<View>(R.id.mMVUpdate)!!.performClick()
        waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.window?.decorView?.find("发现新版本1.0.1") != null }
    }
}
