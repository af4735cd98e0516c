/*
 * Drives a home screen that shows weather, a grid of operation shortcuts and a list of camera
 * devices, and sends taps on them to other screens through ARouter routes. onResume and
 * pull-to-refresh ask the presenter for videos and operations, and a refresh also asks for
 * weather. The results come back through the HomeFragmentView overrides: showVideo, showWeather,
 * onSuccess and getOperateFailure. The unfiltered operation list stored in data is shared by the
 * "more" button and both video adapters' add buttons, so those actions do nothing until onSuccess
 * has stored it.
 */
package com.quanebex.mainlib.mvp.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.rensatra.baselib.ext.clickWithTrigger
import com.rensatra.baselib.ui.base.BaseMvpFragment
import com.quanebex.baselib.data.domain.Entrance
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.data.domain.User
import com.quanebex.baselib.utils.GsonUtils
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.baselib.widget.MyRefreshLottieHeader
import com.quanebex.mainlib.R
import com.quanebex.mainlib.data.domain.HomeOperate
import com.quanebex.mainlib.data.domain.Weather
import com.quanebex.mainlib.mvp.activity.ControlOperateActivity
import com.quanebex.mainlib.mvp.adapter.HomeFragmentOperateAdapter
import com.quanebex.mainlib.mvp.adapter.HomeFragmentVideoAdapter
import com.quanebex.mainlib.mvp.adapter.HomeVideoGridAdapter
import com.quanebex.mainlib.mvp.presenter.HomeFragmentPresenter
import com.quanebex.mainlib.mvp.view.HomeFragmentView
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.main_fragment_home.*
import kotlin.math.abs

/**
 * 首页
 */
class HomeFragment : BaseMvpFragment<HomeFragmentPresenter>(),
    HomeFragmentView {
    /**
     * Flips on each tap of mIvChangeLine and decides which adapter and layout manager
     * mRecyclerVideo gets on the next tap.
     */
    var isLinear = true //列表状态，false标识九宫格，true标识线性
    private val operateAdapter = HomeFragmentOperateAdapter() //常用功能adapter
    /**
     * showVideo gives this adapter and videoGridAdapter the same list, so switching layouts shows
     * the same devices without a new request.
     */
    internal val videoAdapter = HomeFragmentVideoAdapter<LightDevice>() //摄像头adapter
    internal val videoGridAdapter = HomeVideoGridAdapter<LightDevice>() //摄像头adapter
    /**
     * Raw list from the last non-Entrance onSuccess, kept before filtering; null until then, which
     * disables the more and add buttons.
     */
    private var data: ArrayList<HomeOperate>? = null
    private var locationManager: LocationManager? = null

    override fun initPresenterAndView() {
        mPresenter = HomeFragmentPresenter()
        mPresenter.attachView(this)
    }

    /**
     * A null weather leaves the previous texts in place; a humidity of 45 is shown as "45%".
     */
    override fun showWeather(weather: Weather?) {
        weather?.run {
            mTvLocationCity.text = cityName
            mTvHumidity.text = "$humidity%"
            mTvAir.text = quality
            mTvTemperature.text = "$temperature"
            mTvInfo.text = info
        }
    }

    override fun showVideo(video: List<LightDevice>?) {
        // Ends the pull-to-refresh animation after a 1000 ms delay, even when the list is null or
        // empty.
        mSmartHome.finishRefresh(1000)
        videoGridAdapter.data = video
        videoGridAdapter.notifyDataSetChanged()
        videoAdapter.data = video
        videoAdapter.notifyDataSetChanged()
    }

    /**
     * Emptying the adapter keeps old shortcuts from staying on screen after a failed load.
     */
    override fun getOperateFailure() {
        operateAdapter.data = null
        operateAdapter.notifyDataSetChanged()
    }

    /**
     * An Entrance result opens the entrance screen; any other value is treated as the operation
     * list.
     */
    override fun onSuccess(any: Any) {
        when (any) {
            is Entrance -> {
                ARouter.getInstance().build("/entrance/main").navigation(activity)
            }
            else -> {
                mSmartHome.finishRefresh(1000)
                // The field keeps the unfiltered list because mBtnMore passes it on whole.
                data = any as ArrayList<HomeOperate>
                // This local shadows the field and keeps only items whose show is true, sorted by
                // sort ascending. For example, A(sort 3, shown), B(sort 1, hidden) and C(sort 2,
                // shown) become [C, A].
                val data = data?.filter {
                    it.show!!
                }?.sortedBy {
                    it.sort
                }
                // When no item passes the filter, the adapter keeps its previous contents.
                if (!data.isNullOrEmpty()) {
                    data.let {
                        operateAdapter.data = it as MutableList<HomeOperate>
                        operateAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    @SuppressLint("MissingPermission")
    private fun initListener() {
        /**
         * 设置标题栏动画
         */
        mAppBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
            if (verticalOffset == 0) mCollapsing.alpha = 1f
            else {
                // Alpha fades linearly with the scroll. With totalScrollRange 200 and offset -50,
                // alpha is 1 - 50/200.0 = 0.75. The 1.0 factor avoids integer division, which
                // would give 0.
                if (abs(verticalOffset) >= mAppBarLayout.totalScrollRange) mCollapsing.alpha = 0f
                else mCollapsing.alpha = (1 - abs(verticalOffset) / (mAppBarLayout.totalScrollRange * 1.0)).toFloat()
            }
        }
        //常用功能全部按钮
        mBtnMore.clickWithTrigger {
            // The data@ label lets this@data name the list inside the nested context apply. The
            // extras carry the button centre in its parent's coordinates, so a button at x 100
            // with width 40 sends x = 120.
            data?.apply data@{
                context?.apply {
                    val intent = Intent(context, ControlOperateActivity::class.java)
                    intent
                        .putExtra("x", (it.x + it.width / 2).toInt())
                        .putExtra("y", (it.y + it.height / 2).toInt())
                        .putParcelableArrayListExtra("data", this@data)
                        .run {
                            this@apply.startActivity(this)
                        }
                }
            }
        }
        // Only on API 21 through 27 is a shared-element transition named "video" used from the
        // tapped view; other versions open the player without it.
        videoAdapter.onItemClickMethod = { data, _, view ->
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity!!,
                    view,
                    "video"
                ).run {
                    ARouter.getInstance().build("/video/play").withParcelable("data", data)
                        .withOptionsCompat(this).navigation(activity)
                }
            } else {
                ARouter.getInstance().build("/video/play").withParcelable("data", data)
                    .navigation(activity)
            }
        }
        videoGridAdapter.onItemClickMethod = { data, _, view ->
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity!!,
                    view,
                    "video"
                ).run {
                    ARouter.getInstance().build("/video/play").withParcelable("data", data)
                        .withOptionsCompat(this).navigation(activity)
                }
            } else {
                ARouter.getInstance().build("/video/play").withParcelable("data", data)
                    .navigation(activity)
            }
        }
        // Opens the video screen in add mode only if the stored list has an entry with url
        // "video". If data is null, the filter result is null and nothing happens.
        videoAdapter.onBtnMoreClickMethod = {
            data?.filter {
                it.url == "video"
            }.apply {
                if (this != null && this.isNotEmpty()) {
                    ARouter.getInstance().build("/video/main").withString(
                        "type",
                        "add"
                    ).navigation()
                }
            }
        }
        //九宫格监听
        videoGridAdapter.onBtnMoreClickMethod = {
            data?.filter {
                it.url == "video"
            }.apply {
                if (this != null && this.isNotEmpty()) {
                    ARouter.getInstance().build("/video/main").withString("type", "add").navigation()
                }
            }
        }
        // A null url or any url other than the three listed does nothing. "entrance" asks the
        // presenter for an open code instead of navigating.
        operateAdapter.onOperateClick = { operate, _ ->
            operate.url?.apply {
                when (this) {
                    "video" -> {
                        ARouter.getInstance().build("/video/main").navigation(activity)
                    }
                    "light" -> {
                        ARouter.getInstance().build("/light/main").navigation(activity)
                    }
                    "entrance" -> {
                        mPresenter.getOpenCode()
                    }
                }
            }
        }
        //更换线性与九宫格显示
        mIvChangeLine.clickWithTrigger {
            if (isLinear) {
                mIvChangeLine.setImageResource(R.drawable.icon_change_more)
                // Two columns per row.
                val layoutManager = GridLayoutManager(
                    context,
                    2
                )
                // Copies the linear adapter's list so the grid shows the latest videos.
                videoGridAdapter.data = videoAdapter.data
                mRecyclerVideo.layoutManager = layoutManager
                mRecyclerVideo.adapter = videoGridAdapter
                videoGridAdapter.notifyDataSetChanged()
                // When videoAdapter has no data, every position spans both columns. Otherwise each
                // position takes one column, giving two items per row.
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if (videoAdapter.data.isNullOrEmpty())
                            2
                        else
                            1
                    }
                }
            } else {
                mIvChangeLine.setImageResource(R.drawable.icon_change_line)
                // A new LinearLayoutManager is built each time the list switches back to linear.
                mRecyclerVideo.layoutManager = LinearLayoutManager(context)
                mRecyclerVideo.adapter = videoAdapter
            }
            isLinear = !isLinear
        }
        mIvAuthor.clickWithTrigger {
            ARouter.getInstance().build("/author/room").navigation(activity)
        }
        // Tied to viewLifecycleOwner, so it stops when the view is destroyed. Each event rereads
        // the stored userInfo JSON. The title uses the organisation name, then the account
        // nickname, then "首页".
        LiveEventBus.get("BUS_MAIN_USER", Int::class.java).observe(viewLifecycleOwner, Observer {
            SPStaticUtils.getString("userInfo")?.apply {
                GsonUtils.fromJson<User>(this, User::class.java).apply {
                    mTvOrigin.text = this?.organ?.name ?: "${this?.account?.nickname ?: "首页"}"
                }
            }
        })
        //刷新
        mSmartHome.setOnRefreshListener {
            // Refresh reloads videos, operations and weather. The spinner is stopped by showVideo
            // and by the non-Entrance branch of onSuccess.
            mPresenter.getHomeVideo()
            mPresenter.getHomeOperate()
            //获取天气
            mPresenter.getWeather()
        }
    }

    override fun onStop() {
        // Updates are removed and the manager reference is cleared. The presenter keeps its
        // listener, since getLocation registers it again.
        locationManager?.apply {
            // Uses the same listener object that mPresenter.getLocation registered.
            removeUpdates(mPresenter.locationListener)
        }
        locationManager = null
        super.onStop()
    }

    /**
     * Videos and operations reload on every resume, but weather does not; it loads only on
     * pull-to-refresh.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.getHomeVideo()
        mPresenter.getHomeOperate()
    }

    @SuppressLint("MissingPermission")
    private fun initView() {
        // The default header is only made when the layout is attached, which is after this runs.
        mSmartHome.setRefreshHeader(MyRefreshLottieHeader(context!!))
        (mSmartHome.refreshHeader as MyRefreshLottieHeader).run {
            // Asset paths for the Lottie animation JSON and its image folder.
            setAnimationViewJson("refresh/data.json", "refresh/images")
            setTextColor(Color.WHITE)
        }
        // Load-more is off, so only pull-to-refresh is active.
        mSmartHome.setEnableLoadMore(false)
        // Shortcuts are laid out three per row.
        mRecyclerOperate.adapter = operateAdapter
        mRecyclerOperate.layoutManager = GridLayoutManager(context, 3)
        // The video list starts in linear mode, which matches isLinear starting as true.
        mRecyclerVideo.adapter = videoAdapter
        mRecyclerVideo.layoutManager = LinearLayoutManager(context)
        getLocation()
    }

    private fun getLocation() {
        // If either fine or coarse location permission is missing, the method returns without
        // asking for it. locationManager then stays null, and onStop has nothing to remove.
        if (ActivityCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        } else {
            // Keeps the returned manager so onStop can unregister the presenter's listener from
            // it.
            locationManager = mPresenter.getLocation(requireActivity())
        }
    }
}
