/*
 * Tests VideoRoomActivity's camera lists against the service: both tabs, paging past the end,
 * recreation, collecting, the area filter, and playing a camera in VideoPlayActivity. cameras()
 * settles tab 0 on the collected cameras before moving to tab 1 and settling on all cameras.
 * Collection is reset under the VSCS system code before the test that changes it. A camera passed
 * straight to VideoPlayActivity checks the offline toast.
 */
package com.quanebex.entrancelib.rooms

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.mvp.activity.video.VideoPlayActivity
import com.quanebex.entrancelib.mvp.activity.video.VideoRoomActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

/** VideoRoomActivity's camera lists (tab 0 mine, tab 1 all) and VideoPlayActivity. */
class VideoRoomTest : RoomScreens() {

    /** The list of tab [pos]; "mine" is let finish loading before its tab is left. */
    private fun cameras(room: VideoRoomActivity, pos: Int): RecyclerView {
        // Camera pages reuse the mRecyclerLight id, with each name in mTvVideoName.
        val mine = settled(page(room, 0).findViewById(R.id.mRecyclerLight)!!, R.id.mTvVideoName, devices(service::getCollectVideo))
        if (pos == 0) return mine
        tab(room, 1)
        return settled(page(room, 1).findViewById(R.id.mRecyclerLight)!!, R.id.mTvVideoName, devices(service::getAllVideo))
    }

    @Test
    fun mineAndAllListTheServersCamerasAndPageToTheEnd() {
        val room = open(VideoRoomActivity::class.java)
        val all = cameras(room, 1)
        // Five cameras in all; the pull-up finds no further page and the count stays five.
        assertEquals(5, all.adapter!!.itemCount)
        pullUp(all.parent.parent as SmartRefreshLayout)
        await("the end of the list") { toast() == "没有更多了" }
        assertEquals(5, all.adapter!!.itemCount)
    }

    @Test
    fun eachTabKeepsItsListWhenTheScreenIsRecreated() {
        // Builds, sets up and recreates the activity; both tabs must then settle again on the
        // server's lists, so the test passes once cameras() returns.
        cameras(Robolectric.buildActivity(VideoRoomActivity::class.java).setup().recreate().get(), 1)
    }

    @Test
    fun collectOnAllShowsInMineAndUncollectOnMineDropsIt() {
        collect("VSCS", "c2", false)
        val room = open(VideoRoomActivity::class.java)
        val all = cameras(room, 1)
        rowWith(all, R.id.mTvVideoName, "1号楼办公区摄像机").findViewById<View>(R.id.mFLVideoCollect)!!.performClick()
        await("collected") { devices(service::getCollectVideo).any { it.pointDeviceId == "c2" } }
        await("star") { drawableOf(rowWith(all, R.id.mTvVideoName, "1号楼办公区摄像机"), R.id.mIvVideoCollect) == R.drawable.icon_collected }

        tab(room, 0)
        val mine = cameras(room, 0)
        assertTrue("1号楼办公区摄像机" in shown(mine, R.id.mTvVideoName))
        rowWith(mine, R.id.mTvVideoName, "1号楼办公区摄像机").findViewById<View>(R.id.mFLVideoCollect)!!.performClick()
        await("mine drops it") { "1号楼办公区摄像机" !in shown(mine, R.id.mTvVideoName) }
        assertFalse(devices(service::getCollectVideo).any { it.pointDeviceId == "c2" })
    }

    @Test
    fun areaFilterFromTheDropDownNarrowsTheList() {
        val room = open(VideoRoomActivity::class.java)
        await("areas") { (room.findViewById<RecyclerView>(R.id.mRecyclerFirst)?.adapter?.itemCount ?: 0) > 0 }
        val all = cameras(room, 1)
        room.findViewById<View>(R.id.mRLFilter)!!.performClick()
        // Only an area is chosen, with no second-level node, before confirming.
        rowWith(room.findViewById(R.id.mRecyclerFirst)!!, R.id.mTvFilterName, "地下车库").performClick()
        room.findViewById<View>(R.id.mBtnSure)!!.performClick()
        await("filtered list") { shown(all, R.id.mTvVideoName) == listOf("车库B1摄像机") }
        assertEquals("筛选·1", room.findViewById<TextView>(R.id.mTvFilter)!!.text.toString())
    }

    @Test
    fun aTappedCameraPlaysItsStreamAndAnOfflineOneSaysSo() {
        val room = open(VideoRoomActivity::class.java)
        rowWith(cameras(room, 1), R.id.mTvVideoName, "1号楼大厅摄像机").performClick()
        // The tapped row starts VideoPlayActivity; its intent is reused to open the player.
        val play = open(VideoPlayActivity::class.java, shadowOf(room).nextStartedActivity)
        val video = shadowOf(play.findViewById<VideoView>(R.id.mVideoView)!!)
        await("stream") { video.videoURIString != null }
        // The stream url must be the backend's base plus video/live/<id>.html, and playback must
        // have started.
        assertEquals(backend.url() + "video/live/c1.html", video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)

        // c4 is passed straight in the data extra; the player must toast its name followed by 离线
        // (offline) instead of playing.
        val offline = LightDevice(pointDeviceId = "c4", pointPositionName = "2号楼会议室摄像机")
        open(VideoPlayActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity::class.java).putExtra("data", offline))
        await("refusal") { toast() == "2号楼会议室摄像机离线" }
    }
}
