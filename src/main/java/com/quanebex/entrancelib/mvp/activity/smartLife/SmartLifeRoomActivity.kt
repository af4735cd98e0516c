/*
 * Shows a pager of smart-life tabs and a drop-down filter where the user picks an area and its
 * nodes, then posts the chosen area on the "BUS_LIGHT_MINE" event. initView asks the presenter for
 * areas and builds the popup. onSuccess fills the left list with those areas and attaches the
 * popup to mDropView. A left click sets leftPosition and loads that area's nodes into the right
 * list. A right click edits the selection flags on those nodes, confirm reads leftPosition and
 * isAll to choose what to post, and a tab change or clear resets this state.
 */
package com.quanebex.entrancelib.mvp.activity.smartLife

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.baselib.ext.clickWithTrigger
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.entrancelib.data.domain.Node
import com.quanebex.entrancelib.mvp.activity.SearchActivity
import com.quanebex.entrancelib.mvp.adapter.FilterLeftAdapter
import com.quanebex.entrancelib.mvp.adapter.FilterRightAdapter
import com.quanebex.entrancelib.mvp.adapter.SmartLifePagerAdapter
import com.quanebex.entrancelib.mvp.presenter.LightArrayPresenter
import com.flyco.tablayout.listener.OnTabSelectListener
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.entrance_activity_light_room.*

class SmartLifeRoomActivity : BaseMVPActivity<LightArrayPresenter>(), BaseView {


    private val adapter = SmartLifePagerAdapter(this)
    // Index of the chosen area in filterLeftAdapter.data, with -1 meaning none; confirm posts null
    // while it is -1.
    private var leftPosition = -1

    private val filterLeftAdapter = FilterLeftAdapter()
    private val filterRightAdapter = FilterRightAdapter()

    private var mRecyclerFirst: RecyclerView? = null
    private var mRecyclerSecond: RecyclerView? = null
    private var view: View? = null
    // Set by clear and reset by an area pick or a confirm; while true, confirm posts null even if
    // leftPosition points at an area.
    private var isAll = false

    override fun initListener() {

        mFLBack.clickWithTrigger {
            finish()
        }
        mFLSearch.clickWithTrigger {
            SearchActivity.launch(mContext, SearchActivity.LIGHT_TYPE)
        }

        // The selected state of mRLFilter decides whether this click opens or closes mDropView;
        // the text state and arrow icon are kept in step with it.
        mRLFilter.setOnClickListener {
            if (mRLFilter.isSelected) {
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

        // Whenever the drop-down is dismissed, the toggle and arrow are reset, so the next click
        // on mRLFilter opens it again.
        mDropView.setOnDismissListener {
            mRLFilter.isSelected = false
            mTvFilter.isSelected = false
            mIvState.setImageResource(R.mipmap.icon_down)
        }

        mSlidingTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mDropView.closeMenu()
                // A tab change drops the area choice and empties the right list; every area's
                // index is set to the new tab position.
                leftPosition = -1
                filterLeftAdapter.data?.forEach {
                    it.index = position
                    it.isSelect = false
                }
                filterRightAdapter.setData(null)
                filterLeftAdapter.notifyDataSetChanged()
                filterRightAdapter.notifyDataSetChanged()
                // Position 1 is the second title added in initView, so that tab hides the filter
                // button and every other tab shows it.
                if (position == 1) {
                    mRLFilter.visibility = View.GONE
                } else {
                    mRLFilter.visibility = View.VISIBLE
                }
            }

            override fun onTabReselect(position: Int) {

            }

        })

        filterLeftAdapter.setItemClickListener { position, data ->

            leftPosition = position
            // An area picked after "clear" is a choice again.
            isAll = false

            // Only the clicked area gets a placeholder at index 0. If its first node has a
            // non-null id, a selected placeholder is inserted; if the first node already has a
            // null id (e.g. one inserted by an earlier click), it is just reselected. Example:
            // nodes [A, B] become [placeholder, A, B], and a second click still leaves three
            // nodes. Nodes of all other areas are deselected.
            filterLeftAdapter.data?.forEachIndexed { index, area ->
                if (index == position) {
                    area.nodes?.apply {
                        this.forEach { node: Node ->
                            node.isSelect = false
                        }
                        if (this.size > 0) {
                            if (this[0].id != null) {
                                this.add(0, Node(name = "不限", isSelect = true))
                            } else {
                                this[0].isSelect = true
                            }
                        } else {
                            this.add(0, Node(name = "不限", isSelect = true))
                        }
                    }
                } else {
                    area.nodes?.apply {
                        this.forEach { node: Node ->
                            node.isSelect = false
                        }
                    }
                }
                area.isSelect = index == position
            }
            filterLeftAdapter.notifyDataSetChanged()
            // Later right-list clicks edit these nodes through filterLeftAdapter.data and hand
            // them to the right adapter again.
            filterRightAdapter.setData(filterLeftAdapter.data!![position].nodes)
            filterRightAdapter.notifyDataSetChanged()
        }

        filterRightAdapter.setItemClickListener { position, data, isSelect ->
            if (leftPosition == -1) {
                leftPosition = 0
            }
            val nodes = filterLeftAdapter.data!![leftPosition].nodes
            nodes?.forEach { node ->
                if (position == 0) {
                    node.isSelect = node.id == data.id
                } else {
                    // A real node takes the clicked state (isSelect), and the placeholder is
                    // deselected, so real picks and the placeholder never show as selected
                    // together.
                    if (node.id == data.id) {
                        node.isSelect = isSelect
                    }
                    if (node.id == null) {
                        node.isSelect = false
                    }
                }
            }
            val list = mutableListOf<Node>()
            nodes?.forEach {
                if (it.isSelect) {
                    list.add(it)
                }
            }
            // If nothing is left selected, e.g. after the only real pick is toggled off, the
            // null-id placeholder is selected again, so the list never shows an empty choice.
            if (list.isEmpty()) {
                nodes?.forEach {
                    it.isSelect = it.id == null
                }
            }
            filterRightAdapter.setData(filterLeftAdapter.data!![leftPosition].nodes)
            filterRightAdapter.notifyDataSetChanged()
        }

    }

    override fun initView() {

        // The areas come back through onSuccess, which fills the recyclers that createPopup looks
        // up.
        mPresenter.getSystemArea()

        mTvTitle.text = getString(R.string.entrance_smart_life)
        createPopup()


        // Four tab titles in this order; a title's index is the position onTabSelect receives.
        val list: MutableList<String> = ArrayList()
        list.add(getString(R.string.entrance_mine))
        list.add(getString(R.string.entrance_window_curtains))
        list.add(getString(R.string.entrance_curtain))
        list.add(getString(R.string.entrance_window))

        mViewPagerLight.adapter = adapter
        adapter.setData(list)
        adapter.notifyDataSetChanged()
        // The tab strip gets the same titles as the pager adapter, so tab and page positions
        // match.
        mSlidingTab.setViewPager(mViewPagerLight, list.toTypedArray())
    }

    override fun initLayout(): Int {
        return R.layout.entrance_activity_light_room
    }


    override fun initPresenterAndView() {
        mPresenter = LightArrayPresenter()
        mPresenter.attachView(this)
    }

    @SuppressLint("InflateParams")
    private fun createPopup() {
        // The popup is inflated once; later calls leave the existing view and listeners as they
        // are.
        if (view == null) {
            view =
                LayoutInflater.from(mContext).inflate(R.layout.entrance_view_video_popup, null, false)
            mRecyclerFirst = view?.findViewById(R.id.mRecyclerFirst)
            mRecyclerSecond = view?.findViewById(R.id.mRecyclerSecond)
            val mBtnSure = view?.findViewById<Button>(R.id.mBtnSure)
            val mLLClear = view?.findViewById<LinearLayout>(R.id.mLLClear)
            /**
             * 确定事件
             */
            mBtnSure?.setOnClickListener {
                // Posts null when no area is chosen or clear was used since the last pick, and
                // otherwise posts the area at leftPosition. Nothing is posted while the left list
                // has no data.
                filterLeftAdapter.data?.apply {
                    if (leftPosition == -1) {
                        LiveEventBus.get<Area?>("BUS_LIGHT_MINE").post(null)
                    } else {
                        if (isAll) {
                            LiveEventBus.get<Area?>("BUS_LIGHT_MINE").post(null)
                        } else {
                            LiveEventBus.get<Area?>("BUS_LIGHT_MINE").post(this[leftPosition])
                        }
                    }
                }
                // The flag lasts until this confirm; the reset leftPosition keeps a clear after it.
                isAll = false
                mDropView.closeMenu()
            }

            mLLClear?.setOnClickListener {
                // No area stays chosen, so every later confirm posts null until one is picked.
                isAll = true
                // Resetting leftPosition makes a right click fall back to the first area until
                // another area is picked.
                leftPosition = -1
                filterLeftAdapter.data?.forEach { area ->
                    area.nodes?.forEach { node ->
                        node.isSelect = false
                    }
                    area.isSelect = false
                }
                filterLeftAdapter.notifyDataSetChanged()
                filterRightAdapter.setData(null)
                filterRightAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onSuccess(any: Any) {
        // The presenter result is taken as the area list. The left recycler gets both its adapter
        // and its data; the right one gets only its adapter, since left clicks fill it.
        val list = any as MutableList<Area>
        mRecyclerFirst?.apply {
            adapter = filterLeftAdapter
            layoutManager = LinearLayoutManager(mContext)
            filterLeftAdapter.setData(list)
            filterLeftAdapter.notifyDataSetChanged()
        }
        mRecyclerSecond?.apply {
            adapter = filterRightAdapter
            layoutManager = LinearLayoutManager(mContext)
        }
        // The popup view becomes the drop-down content only here, after the areas are loaded.
        mDropView.setDropDown(view)
    }
}
