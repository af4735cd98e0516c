/*
 * Shows a live-room screen with two tabs paged by a ViewPager, plus a drop-down filter of areas
 * (left list) and each area's nodes (right list). The presenter loads the area list, and onSuccess
 * binds both lists and installs the popup built by createPopup into mDropView. Clicks in the lists
 * change the isSelect flags on the shared Area and Node objects. Confirming posts the chosen Area,
 * or null, on "BUS_VIDEO". The fields leftPosition, isAll and selectSize are shared by the click,
 * confirm, clear, dismiss and tab listeners.
 */
package com.quanebex.entrancelib.mvp.activity.video

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.rensatra.baselib.ext.clickWithTrigger
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseStatusView
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.entrancelib.data.domain.Node
import com.quanebex.entrancelib.mvp.activity.SearchActivity
import com.quanebex.entrancelib.mvp.adapter.FilterLeftAdapter
import com.quanebex.entrancelib.mvp.adapter.FilterRightAdapter
import com.quanebex.entrancelib.mvp.adapter.VideoViewPagerAdapter
import com.quanebex.entrancelib.mvp.presenter.VideoRoomPresenter
import com.flyco.tablayout.listener.OnTabSelectListener
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.entrance_activity_video_room.*

/**
 * Description: 直播间
 */
@Route(path = "/video/main")
class VideoRoomActivity : BaseMVPActivity<VideoRoomPresenter>(), BaseStatusView {

    private val adapter = VideoViewPagerAdapter(this)
    // -1 means no area filter is confirmed. Otherwise it holds the number of selected nodes in the
    // confirmed area, for example 2 gives "筛选·2". A selected "不限" placeholder also counts, so it
    // gives "筛选·1".
    private var selectSize = -1
    // Index of the last clicked area in the left list, or -1 when none is chosen after clear or a
    // tab switch.
    private var leftPosition = -1
    private val filterLeftAdapter = FilterLeftAdapter()
    private val filterRightAdapter = FilterRightAdapter()
    // Both lists are null until createPopup inflates the popup, and onSuccess only binds adapters
    // when they exist.
    private var mRecyclerFirst: RecyclerView? = null
    private var mRecyclerSecond: RecyclerView? = null
    // The popup view is inflated once and later handed to mDropView in onSuccess.
    private var view: View? = null
    // Set by clear so that the next confirm posts null. Area clicks and confirm reset it.
    private var isAll: Boolean = false

    override fun initLayout(): Int {
        return R.layout.entrance_activity_video_room
    }

    override fun initPresenterAndView() {
        mPresenter = VideoRoomPresenter()
        mPresenter.attachView(this)
    }

    override fun initView() {
        mPresenter.getSystemArea()
        createPopup()
        val title = arrayListOf<String>()
        title.add(getString(R.string.entrance_mine))
        title.add(getString(R.string.entrance_all))
        mViewPagerLight.adapter = adapter
        adapter.setData(title)
        adapter.notifyDataSetChanged()
        mSlidingTab.setViewPager(mViewPagerLight, title.toTypedArray())
        // Only the presence of the "type" extra matters, not its value; any such intent opens the
        // second tab.
        if (intent.hasExtra("type"))
            mSlidingTab.currentTab = 1
    }

    override fun initListener() {
        mFLBack.clickWithTrigger {
            finish()
        }
        //一级菜单点击，刷新右侧二级菜单
        filterLeftAdapter.setItemClickListener { position, bean ->
            leftPosition = position
            // An area picked after "clear" is a choice again.
            isAll = false
            // Selects only the clicked area. For the clicked area it also resets its nodes to the
            // placeholder alone; every other area loses all node selections.
            filterLeftAdapter.data?.forEachIndexed { index, first ->
                if (index == position) {
                    first.nodes?.let { nodes ->
                        nodes.forEach {
                            it.isSelect = false
                        }
                        // The placeholder is the node with a null id. If the first node already
                        // has a null id it is reused, so repeated clicks add no duplicates. A list
                        // whose first node has an id gets one inserted, and an empty list gets
                        // only the placeholder.
                        if (nodes.size > 0) {
                            if (nodes[0].id != null)
                                nodes.add(0, Node(isSelect = true, name = "不限"))
                            else nodes[0].isSelect = true
                        } else nodes.add(0, Node(isSelect = true, name = "不限"))
                    }
                } else first.nodes?.forEach {
                    it.isSelect = false
                }
                first.isSelect = index == position
            }
            filterLeftAdapter.notifyDataSetChanged()
            // Requires the area list to be loaded, since the data is dereferenced with !!.
            filterRightAdapter.setData(filterLeftAdapter.data!![position].nodes)
            filterRightAdapter.notifyDataSetChanged()
        }
        //二级菜单点击
        filterRightAdapter.setItemClickListener { position, bean, isSelect ->
            if (leftPosition == -1)
                leftPosition = 0
            filterLeftAdapter.data!![leftPosition].nodes?.forEach {
                //判断是否是不限，进行不同操作
                if (position == 0)
                    it.isSelect = it.id == bean.id
                else {
                    // Any other node takes the selection state reported by the adapter, and the
                    // placeholder is cleared so it never shows next to real nodes.
                    if (it.id == bean.id)
                        it.isSelect = isSelect
                    if (it.id == null) it.isSelect = false
                }
            }
            //没有任何选中项时，选中不限
            if (filterLeftAdapter.data!![leftPosition].nodes?.filter {
                    it.isSelect
                }.isNullOrEmpty())
                filterLeftAdapter.data!![leftPosition].nodes?.forEach {
                    it.isSelect = it.id == null
                }
            filterRightAdapter.setData(filterLeftAdapter.data!![leftPosition].nodes)
            filterRightAdapter.notifyDataSetChanged()
        }
        //筛选菜单
        mRLFilter.setOnClickListener {
            // Toggles the drop-down and switches the highlight and arrow icon with it.
            if (mDropView.isShowing) {
                mRLFilter.isSelected = false
                mTvFilter.isSelected = false
                mIvState.setImageResource(R.mipmap.icon_down)
                mDropView.closeMenu()
            } else {
                mRLFilter.isSelected = true
                mTvFilter.isSelected = true
                mIvState.setImageResource(R.drawable.icon_blue_up)
                mDropView.show()
            }
        }

        // On every close, the indicator is rebuilt from the confirmed selectSize. If the menu is
        // closed without confirming, the highlight from opening is dropped.
        mDropView.setOnDismissListener {
            changeFilter(selectSize)
        }
        //搜索
        mFLSearch.clickWithTrigger {
            SearchActivity.launch(mContext, SearchActivity.VIDEO_TYPE)
        }
        //标签切换监听
        mSlidingTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Switching tabs discards the confirmed filter and every selection. The tab
                // position is written into each area's index, and no area stays chosen.
                selectSize = -1
                leftPosition = -1
                changeFilter(selectSize)
                //切换标签，清除所有选中状态
                filterLeftAdapter.data?.forEach {
                    // Each area stores the current tab position, for example 1 after switching to
                    // the second tab.
                    it.index = position
                    it.isSelect = false
                }
                // The right list is emptied until an area is clicked again.
                filterRightAdapter.setData(null)
                filterLeftAdapter.notifyDataSetChanged()
                filterRightAdapter.notifyDataSetChanged()
                mDropView.closeMenu()
            }

            override fun onTabReselect(position: Int) {

            }

        })

    }

    private fun createPopup() {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.entrance_view_video_popup, null, false)
            mRecyclerFirst = view?.findViewById(R.id.mRecyclerFirst)
            mRecyclerSecond = view?.findViewById(R.id.mRecyclerSecond)
            val mBtnSure = view?.findViewById<Button>(R.id.mBtnSure)
            val mLLClear = view?.findViewById<LinearLayout>(R.id.mLLClear)
            // If the area list is not loaded, nothing is posted; only isAll is reset and the menu
            // closed.
            mBtnSure?.setOnClickListener {
                //判断是全地区，还是单一地区，发送筛选结果
                filterLeftAdapter.data?.let {
                    // With no area chosen, the filter is dropped: null is posted and the indicator
                    // will show plain "筛选".
                    if (leftPosition == -1) {
                        selectSize = -1
                        LiveEventBus.get<Area?>("BUS_VIDEO").post(null)
                    } else {
                        if (isAll) {
                            selectSize = -1
                            LiveEventBus.get<Area?>("BUS_VIDEO").post(null)
                        } else {
                            // If the area has no node list, the previous selectSize is kept.
                            selectSize = it[leftPosition].nodes?.filter {
                                it.isSelect
                            }?.size ?: selectSize
                            // Posts the whole Area object, with the isSelect flags on its nodes
                            // marking the choice.
                            LiveEventBus.get<Area?>("BUS_VIDEO").post(it[leftPosition])
                        }
                    }
                }
                isAll = false
                mDropView.closeMenu()
            }

            // Clearing only resets local selections. Listeners learn of it when confirm posts
            // null.
            mLLClear?.setOnClickListener {
                leftPosition = -1
                isAll = true
                filterLeftAdapter.data?.forEach {
                    it.nodes?.forEach {
                        it.isSelect = false
                    }
                    it.isSelect = false
                }
                filterLeftAdapter.notifyDataSetChanged()
                filterRightAdapter.setData(null)
                filterRightAdapter.notifyDataSetChanged()
            }
        }

    }

    // size -1 shows the idle style, and any other value shows the highlighted style with the count
    // appended.
    @SuppressLint("SetTextI18n")
    private fun changeFilter(size: Int) {
        //判断是否选中，更改筛选状态显示
        if (size == -1) {
            mRLFilter.isSelected = false
            mTvFilter.isSelected = false
            mIvState.setImageResource(R.mipmap.icon_down)
            mTvFilter.text = "筛选"
        } else {
            mRLFilter.isSelected = true
            mTvFilter.isSelected = true
            mIvState.setImageResource(R.drawable.icon_blue_up)
            mTvFilter.text = "筛选·$size"
        }
    }

    override fun onSuccess(any: Any) {
        // Expects the presenter's result to be the mutable list of areas. The left list keeps this
        // same list, so selection flags are written into it.
        val list = any as MutableList<Area>
        mRecyclerFirst?.let {
            it.adapter = filterLeftAdapter
            it.layoutManager = LinearLayoutManager(mContext)
            filterLeftAdapter.data = list
            filterLeftAdapter.notifyDataSetChanged()
        }
        mRecyclerSecond?.let {
            it.adapter = filterRightAdapter
            it.layoutManager = LinearLayoutManager(mContext)
        }
        // The popup content is attached to the drop-down only after the areas arrive.
        mDropView.setDropDown(view)
    }

    override fun showNetWorkError() {

    }

    override fun showEmpty() {

    }

}
