package com.quanebex.entrancelib.doors

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.entrancelib.data.impl.WorkServiceImpl
import com.quanebex.iot.AppTest
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The door screens' tests: signed in as the seed's first account; helpers to drive lists and read the stand-in. */
abstract class DoorScreens : AppTest() {
    val service = WorkServiceImpl()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signedIn() = signIn()

    /** Lets the refresh layout's finishing animation end, as a user would before the next pull. */
    fun settle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    /** A finger dragging [refresh] (a SmartRefreshLayout) up past its footer, as a user asks for more. */
    fun pullUp(refresh: View) {
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, i: Int) = refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100f, 400f - i * 30, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, i)
        touch(MotionEvent.ACTION_UP, 10)
    }

    /** The row at [pos], or null while the list has not laid out a change yet. */
    fun row(rv: RecyclerView, pos: Int): View? {
        rv.scrollToPosition(pos)
        ShadowLooper.idleMainLooper()
        return rv.findViewHolderForAdapterPosition(pos)?.itemView
    }

    /** The text of view [id] in every row of the list (none while it shows its empty row). */
    fun shown(rv: RecyclerView, id: Int): List<String> =
        (0 until rv.adapter!!.itemCount).mapNotNull { row(rv, it)?.findViewById<TextView>(id)?.text?.toString() }

    fun rowWith(rv: RecyclerView, id: Int, text: String): View = row(rv, shown(rv, id).indexOf(text))!!

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun drawableOf(v: View, id: Int): Int = shadowOf(v.findViewById<ImageView>(id)!!.drawable).createdFromResId

    /** The screen [from] started last, by its own context or the application's. */
    fun started(from: Activity): Intent? = shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity

    // ---- what the stand-in holds, read through the app's own service ----
    fun doors(mine: Boolean): List<LightDevice> {
        val page = RequestData(hashMapOf(), hashMapOf("page" to "1-100"))
        val call = if (mine) service.getCollectDoor(page) else service.getAllDoor(page)
        return JsonUtils.json2PageList(call.blockingFirst().string(), LightDevice::class.java)!!.obj?.list.orEmpty()
    }

    fun collect(id: String, on: Boolean) {
        service.postCollect(hashMapOf("systemCode" to "ACS", "pointDeviceId" to id, "status" to if (on) 1 else 0)).blockingFirst()
    }
}
