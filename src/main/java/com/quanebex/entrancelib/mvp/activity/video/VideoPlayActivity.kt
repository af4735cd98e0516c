/*
 * Plays a camera's stream. initView reads the camera from the "data" extra, titles the screen with
 * its position name and asks the presenter for an address by pointDeviceId. The presenter hands
 * that address to onSuccess as a String, where it is set on the VideoView and started. Failures of
 * the request and of playback show only toasts. The VideoView is paused with the activity and
 * stopped in onDestroy.
 */
package com.quanebex.entrancelib.mvp.activity.video

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.MediaController
import com.alibaba.android.arouter.facade.annotation.Route
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseStatusView
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.mvp.presenter.VideoRoomPresenter
import kotlinx.android.synthetic.main.entrance_activity_video_play.*

/**
 * 监控播放: asks for the camera's stream address (getVideoURL) and plays it in a VideoView.
 * Opened by launch or by the route "/video/play", both with the camera as the "data" extra.
 */
@Route(path = "/video/play")
class VideoPlayActivity : BaseMVPActivity<VideoRoomPresenter>(), BaseStatusView {

    companion object {
        /**
         * Puts the device under "data", the key initView reads back.
         */
        fun launch(context: Context, device: LightDevice) {
            context.startActivity(Intent(context, VideoPlayActivity::class.java).putExtra("data", device))
        }
    }

    override fun initLayout(): Int {
        return R.layout.entrance_activity_video_play
    }

    override fun initPresenterAndView() {
        mPresenter = VideoRoomPresenter()
        mPresenter.attachView(this)
    }

    override fun initView() {
        val device = intent.getParcelableExtra<LightDevice>("data")
        initTitleBar(mTitleBar, device?.pointPositionName ?: "监控")
        mVideoView.setMediaController(MediaController(this))
        val pointDeviceId = device?.pointDeviceId
        // Without a pointDeviceId no request is made, so the screen keeps only its title and the
        // toast.
        if (pointDeviceId == null) {
            toast("未找到该监控")
            return
        }
        mPresenter.getVideoURL(hashMapOf<String, Any>("pointDeviceId" to pointDeviceId))
    }

    override fun initListener() {
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        mVideoView.setOnErrorListener { _, _, _ ->
            toast("视频播放失败")
            true
        }
    }

    override fun onSuccess(any: Any) {
        // The stream address.
        mVideoView.setVideoURI(Uri.parse(any as String))
        mVideoView.start()
    }

    override fun showEmpty() {
        toast("暂无视频")
    }

    override fun showNetWorkError() {
        toast("网络异常")
    }

    override fun onPause() {
        super.onPause()
        mVideoView.pause()
    }

    // Playback is stopped before super.onDestroy, while the view is still in place.
    override fun onDestroy() {
        mVideoView.stopPlayback()
        super.onDestroy()
    }
}
