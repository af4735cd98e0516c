/*
 * Base class for the room screens' tests: it signs in before each test and offers helpers that
 * drive the screens and read the server back through the app's own WorkServiceImpl. The list
 * helpers scroll a RecyclerView to each position and idle the main looper, so a holder is bound
 * before its text is read. This lets shown(), row() and rowWith() reach rows that start
 * off-screen. settled() and pullUp() wait on the SmartRefreshLayout's state, so a load is not
 * started while another is running. The data helpers block on the service's Observables, so tests
 * set up and check server state synchronously.
 */
package com.quanebex.entrancelib.rooms

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SlidingTabLayout
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Group
import com.quanebex.entrancelib.data.impl.WorkServiceImpl
import com.quanebex.iot.AppTest
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import io.reactivex.Observable
import okhttp3.ResponseBody
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The rooms screens' tests: signed in as the seed's first account; helpers to drive lists, tabs and dialogs. */
abstract class RoomScreens : AppTest() {
    /**
     * Shared by the data helpers below; each call blocks with blockingFirst.
     */
    val service = WorkServiceImpl()

    /**
     * Runs before every test of the subclasses, with signIn's default account.
     */
    @Before
    fun signedIn() = signIn()

    /** Waits until the list's load has settled on the server's [want]. */
    fun settled(rv: RecyclerView, id: Int, want: List<LightDevice>): RecyclerView {
        val names = want.map { it.pointPositionName }
        // Settled means the refresh layout is back to RefreshState.None and the rows show exactly
        // the expected names in order; the layout is taken to be the list's grandparent.
        await("the list $names") { (rv.parent.parent as SmartRefreshLayout).state == RefreshState.None && shown(rv, id) == names }
        return rv
    }

    /** Pulls up for the next page once the list has settled from its last load. */
    fun pullUp(layout: SmartRefreshLayout) = await("pull up") { layout.autoLoadMore() }

    /**
     * Scrolls to pos and idles 20 ms of main looper so the row can be laid out; returns null if no
     * holder is bound at that position.
     */
    private fun holder(rv: RecyclerView, pos: Int): View? {
        rv.scrollToPosition(pos)
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        return rv.findViewHolderForAdapterPosition(pos)?.itemView
    }

    /**
     * Throws if the row cannot be bound.
     */
    fun row(rv: RecyclerView, pos: Int): View = holder(rv, pos)!!

    /** The text of view [id] in every row of the list (none while it shows its empty row). */
    fun shown(rv: RecyclerView, id: Int): List<String> =
        (0 until rv.adapter!!.itemCount).mapNotNull { holder(rv, it)?.findViewById<TextView>(id)?.text?.toString() }

    /**
     * Takes the first row whose text equals [text]; if none matches, indexOf gives -1 and row
     * throws, so callers wait for the text first.
     */
    fun rowWith(rv: RecyclerView, id: Int, text: String): View = row(rv, shown(rv, id).indexOf(text))

    /**
     * SlidingTabLayout keeps its tab views inside its first child, so the index-th child of that
     * container is the tab clicked.
     */
    fun tab(activity: Activity, index: Int) {
        (activity.findViewById<SlidingTabLayout>(R.id.mSlidingTab)!!.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The page fragment's view at [pos] of the screen's mViewPagerLight. */
    fun page(activity: FragmentActivity, pos: Int): View =
        activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.mViewPagerLight}:$pos")!!.requireView()

    /**
     * Clicks the first TextView, depth-first, whose text equals [button] in the latest dialog,
     * then idles the looper; throws if there is no dialog or no such text.
     */
    fun clickDialog(button: String) {
        fun find(v: View): View? = if (v is TextView && v.text == button) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(ShadowDialog.getLatestDialog()!!.window!!.decorView)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Only the latest toast's text is seen, so an earlier toast with the same text can satisfy a
     * later wait.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * The resource id the ImageView's drawable was created from, compared with R.drawable ids to
     * tell a star's state.
     */
    fun drawableOf(v: View, id: Int): Int = shadowOf(v.findViewById<ImageView>(id)!!.drawable).createdFromResId

    // ---- what the stand-in holds, read through the app's own service ----
    fun devices(call: (RequestData) -> Observable<ResponseBody>): List<LightDevice> =
        JsonUtils.json2PageList(call(RequestData(hashMapOf(), hashMapOf("page" to "1-100"))).blockingFirst().string(),
            LightDevice::class.java)!!.obj?.list.orEmpty()

    /**
     * Throws NoSuchElementException if no light has that id.
     */
    fun light(id: String): LightDevice = devices(service::getAllLight).first { it.pointDeviceId == id }

    fun groups(): List<Group> = JsonUtils.json2List(service.getAllGroup().blockingFirst().string(), Group::class.java)!!.obj.orEmpty()

    /**
     * Creates the group through the service, then finds it by name; if several share the name, the
     * first one returned is taken.
     */
    fun newGroup(name: String, vararg lights: String): Group {
        service.createGroup(hashMapOf("groupName" to name, "systemCode" to "ILS", "pointDeviceIds" to lights)).blockingFirst()
        return groups().first { it.groupName == name }
    }

    fun collect(system: String, id: String, on: Boolean) {
        // status 1 collects and 0 uncollects.
        service.postCollect(hashMapOf("systemCode" to system, "pointDeviceId" to id, "status" to if (on) 1 else 0)).blockingFirst()
    }
}
