/*
 * Shows the entrance home screen: a QR open-code image plus entries to visitor authorization and
 * door opening. initView asks the presenter for the code once and starts a Timer that asks again
 * every minute. onSuccess loads the returned Entrance's qrCodeUrl into mIVQr, and onDestroy
 * cancels the timer. The visitor entry's visibility is decided once from the permissions stored in
 * the local database.
 */
package com.quanebex.entrancelib.mvp.activity.entrance

import android.content.Intent
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.rensatra.baselib.ext.clickWithTrigger
import com.rensatra.baselib.ext.setImage
import com.quanebex.baselib.dao.AppDataBase
import com.quanebex.baselib.data.domain.Entrance
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.mvp.presenter.EntranceRoomPresenter
import kotlinx.android.synthetic.main.entrance_activity_room.*
import java.util.Timer
import java.util.TimerTask

@Route(path = "/entrance/main")
class EntranceRoomActivity : BaseMVPActivity<EntranceRoomPresenter>(), BaseView {
    /**
     * Created lazily in startTimer; cancelled and set to null in onDestroy.
     */
    private var mTimer: Timer? = null
    /**
     * 60 * 1000 = 60000 ms is used as both the first delay and the period, so the first timed
     * fetch comes a minute after the one in initView.
     */
    private val mPeriodTime = (60 * 1000).toLong()

    override fun initView() {
        initTitleBar(mTitleBar, "门禁系统")
        mPresenter.getOpenCode()
        startTimer()
        // the visitor entry is shown only with the "visitorAccess" permission
        AppDataBase.getInstance(mContext).permissionDao().apply {
            val urls = this.all
            if (urls.isNullOrEmpty()) {
                mRLVisitor.visibility = View.GONE
            } else {
                // A stored permission list without a "visitorAccess" entry hides the entry just as
                // an empty list does.
                if (urls.filter { it.url == "visitorAccess" }.isNullOrEmpty()) {
                    mRLVisitor.visibility = View.GONE
                } else {
                    mRLVisitor.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun initListener() {
        mRLCode.clickWithTrigger {
        }
        mRLVisitor.clickWithTrigger {
            startActivity(Intent(mContext, VisitorAuthActivity::class.java))
        }
        mRLOpenDoor.clickWithTrigger {
            startActivity(Intent(mContext, OpenDoorActivity::class.java))
        }
        // Manual refresh makes the same request as the timer.
        mTvRefresh.clickWithTrigger {
            mPresenter.getOpenCode()
        }
    }

    override fun initLayout(): Int {
        return R.layout.entrance_activity_room
    }

    override fun initPresenterAndView() {
        mPresenter = EntranceRoomPresenter()
        mPresenter.attachView(this)
    }

    override fun onSuccess(any: Any) {
        any as Entrance
        // A null qrCodeUrl is passed to setImage as an empty string.
        setImage(mContext, mIVQr, any.qrCodeUrl ?: "")
    }


    private fun startTimer() {
        if (mTimer == null) {
            mTimer = Timer()
        }
        // refresh the open code periodically
        val timerTask = object : TimerTask() {
            // Runs on the Timer's background thread, not the main thread.
            override fun run() {
                mPresenter.getOpenCode()
            }
        }
        mTimer!!.schedule(timerTask, mPeriodTime, mPeriodTime)
    }

    private fun cancelTimer() {
        mTimer?.let {
            it.cancel()
        }
        // Clearing the field lets startTimer build a new Timer, since a cancelled java.util.Timer
        // cannot schedule more tasks.
        mTimer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further open-code requests once the screen is destroyed.
        cancelTimer()
    }
}
