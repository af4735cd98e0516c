/*
 * Shows a three-tab pager with a drop-down filter where the user picks one area and some of its
 * nodes, then posts the chosen Area, or null for no filter, on the "BUS_LIGHT_MINE" event bus.
 * initView asks the presenter for areas and builds the popup view. onSuccess then fills the left
 * list and hands that view to mDropView, so the filter has content only after that callback.
 * Selection lives on the Area and Node objects themselves (isSelect), which both adapters share.
 * leftPosition and isAll track the pending choice, and selectSize holds the count applied at the
 * last confirm, which the filter label shows.
 */
package com.quanebex.entrancelib.mvp.activity.light

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.rensatra.baselib.ext.clickWithTrigger
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.entrancelib.data.domain.Node
import com.quanebex.entrancelib.mvp.activity.SearchActivity
import com.quanebex.entrancelib.mvp.adapter.FilterLeftAdapter
import com.quanebex.entrancelib.mvp.adapter.FilterRightAdapter
import com.quanebex.entrancelib.mvp.adapter.LightViewPagerAdapter
import com.quanebex.entrancelib.mvp.presenter.LightArrayPresenter
import com.flyco.tablayout.listener.OnTabSelectListener
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.entrance_activity_light_room.*

@Route(path = "/light/main")
class LightRoomActivity : BaseMVPActivity<LightArrayPresenter>(), BaseView {

    // Popup content, inflated once by createPopup and given to mDropView in onSuccess.
    private var view: View? = null
    private var mRecyclerFirst: RecyclerView? = null
    private var mRecyclerSecond: RecyclerView? = null
    private val adapter =
        LightViewPagerAdapter(this)
    // Changes only on confirm or tab switch. With two regular nodes checked a confirm stores 2,
    // and with only the null-id node checked it stores 1.
    private var selectSize = -1//筛选的条数
    private var leftPosition = -1//一级分类的 position
    private val filterLeftAdapter = FilterLeftAdapter()
    private val filterRightAdapter = FilterRightAdapter()
    // Set by the clear button and reset by an area click or by confirm. While true, confirm posts
    // null even if nodes were checked.
    private var isAll = false//是否不限条件

    override fun initListener() {
        mFLBack.clickWithTrigger { finish() }
        mFLSearch.clickWithTrigger { SearchActivity.launch(mContext, SearchActivity.LIGHT_TYPE) }
        // The selected state and the arrow icon mirror whether the popup is being opened or
        // closed.
        mRLFilter.setOnClickListener {
            if (mDropView.isShowing){
                mRLFilter.isSelected = false
                mTvFilter.isSelected = false
                mIvState.setImageResource(R.mipmap.icon_down)
                mDropView.closeMenu()
            }else{
                mRLFilter.isSelected = true
                mTvFilter.isSelected = true
                mIvState.setImageResource(R.drawable.icon_blue_up)
                mDropView.show()
            }
        }
        // Restores the label from the last applied count, so unconfirmed picks never change it. An
        // applied filter keeps the header highlighted even after the toggle above cleared it.
        mDropView.setOnDismissListener {
            changeFilter(selectSize)
        }
        mSlidingTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mDropView.closeMenu()
                // Switching tabs drops the applied filter and all selections. Each area is tagged
                // with the new tab position, and no area stays chosen for the next confirm.
                selectSize = -1
                leftPosition = -1
                changeFilter(selectSize)
                filterLeftAdapter.data?.forEach {
                    it.index = position
                    it.isSelect = false
                }
                filterRightAdapter.data = null
                filterLeftAdapter.notifyDataSetChanged()
                filterRightAdapter.notifyDataSetChanged()
                // Tab 1 hides the filter button entirely.
                if (position !=1){
                    mRLFilter.visibility = View.VISIBLE
                }else{
                    mRLFilter.visibility = View.GONE
                }


            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Makes the tapped area the only selected one and unchecks nodes in every area. It then
        // shows the tapped area's nodes on the right.
        filterLeftAdapter.setItemClickListener { leftPosition, _ ->
            this@LightRoomActivity.leftPosition = leftPosition
            // An area picked after "clear" is a choice again.
            isAll = false
            filterLeftAdapter.data?.forEachIndexed { index, area ->
                if (index == leftPosition){
                    area.nodes?.forEach {
                        it.isSelect = false
                    }
                    val nodeList = area.nodes
                    // Inserting only when the first id is non-null keeps repeated taps on the same
                    // area from stacking extra null-id nodes.
                    if (nodeList != null && nodeList.size > 0) {//首项不是"不限"时插入，否则选中它
                        if (nodeList[0].id!= null){
                            nodeList.add(0, Node(null, null, null, null, null, null, null, true, null, null, null, "不限", null))
                        }else{
                            nodeList[0].isSelect = true
                        }
                    } else {//如果没有全部直接添加进去
                        nodeList?.add(0, Node(null, null, null, null, null, null, null, true, null, null, null, "不限", null))
                    }

                }else{
                    area.nodes?.forEach {
                        it.isSelect = false
                    }
                }
                area.isSelect = index == leftPosition
            }
            filterLeftAdapter.notifyDataSetChanged()
            filterRightAdapter.data = filterLeftAdapter.data!![leftPosition].nodes
            filterRightAdapter.notifyDataSetChanged()
        }
        // A tap at position 0 checks only nodes whose id equals the tapped one, which for the
        // null-id entry means the "不限" choice alone. Any other tap toggles that node and unchecks
        // null-id nodes, so "不限" and specific nodes are never checked together.
        filterRightAdapter.setItemClickListener { position, node, isSelect ->
            if (leftPosition == -1){//没有选中任何一个时默认第0个
                leftPosition = 0
            }
            filterLeftAdapter.data!![leftPosition].nodes?.forEach {
                if (position == 0){
                    it.isSelect = it.id == node.id
                }else{
                    if (it.id == node.id) it.isSelect = isSelect
                    if (it.id == null) it.isSelect = false
                }
            }
            // This is null only when the area has no node list, in which case the fallback below
            // is skipped.
            val checkedNodes = filterLeftAdapter.data!![leftPosition].nodes?.filter {
                it.isSelect
            }

            // If the user unchecks the last specific node, the null-id entry is checked again, so
            // the list never ends up with nothing selected.
            if (checkedNodes != null && checkedNodes.isEmpty()){//都没有选中的时候
                filterLeftAdapter.data!![leftPosition].nodes?.forEach {
                    it.isSelect = it.id == null
                }
            }
            filterRightAdapter.data = filterLeftAdapter.data!![leftPosition].nodes
            filterRightAdapter.notifyDataSetChanged()
        }
    }

    override fun initView() {
        // The area list arrives later through onSuccess. Until then the left list has no data.
        mPresenter.getSystemArea()
        createPopup()
        // The order of these titles fixes the tab indexes seen in onTabSelect, where index 1 hides
        // the filter.
        val titleList = ArrayList<String>().apply {
            add(getString(R.string.entrance_mine))
            add(getString(R.string.entrance_array))
            add(getString(R.string.entrance_all))
        }
        mViewPagerLight.adapter = adapter
        adapter.data = titleList
        adapter.notifyDataSetChanged()
        mSlidingTab.setViewPager(mViewPagerLight, titleList.toTypedArray())
    }

    override fun initLayout(): Int {
        return R.layout.entrance_activity_light_room
    }

    override fun initPresenterAndView() {
        mPresenter = LightArrayPresenter()
        mPresenter.attachView(this)
    }

    // The null check makes inflation and listener setup happen only once.
    private fun createPopup() {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.entrance_view_video_popup, null, false)
            mRecyclerFirst = view?.findViewById(R.id.mRecyclerFirst)
            mRecyclerSecond = view?.findViewById(R.id.mRecyclerSecond)
            val mBtnSure = view?.findViewById<Button>(R.id.mBtnSure)
            val mLLClear = view?.findViewById<LinearLayout>(R.id.mLLClear)
            //确认筛选条件
            mBtnSure?.setOnClickListener {
                // Subscribers receive the Area object itself, with isSelect set on its nodes,
                // rather than a separate list of picks.
                val lightAreaList = filterLeftAdapter.data
                lightAreaList?.let {
                    if (leftPosition == -1){//没有选中
                        selectSize = -1
                        LiveEventBus.get<Area?>("BUS_LIGHT_MINE").post(null)
                    } else {//已经选中
                        if (isAll){//不限制条件
                            selectSize = -1
                            LiveEventBus.get<Area?>("BUS_LIGHT_MINE").post(null)
                        }else{
                            // selectSize becomes the number of checked nodes in the chosen area
                            // and drives the "筛选·n" label.
                            lightAreaList[leftPosition].nodes?.let { nodes ->
                                selectSize = nodes.filter { node ->
                                    node.isSelect
                                }.size
                            }
                            LiveEventBus.get<Area?>("BUS_LIGHT_MINE").post(it[leftPosition])
                        }
                    }
                }
                // isAll is cleared after every confirm, so a clear affects only the next confirm.
                isAll = false
                mDropView.closeMenu()
            }
            //区域/单元 条件重置
            mLLClear?.setOnClickListener {
                // Clearing only resets the selection flags and the right list. Nothing is posted
                // until confirm is pressed.
                isAll = true
                leftPosition = -1
                filterLeftAdapter.data?.forEach {
                    it.nodes?.forEach { node->
                        node.isSelect = false
                    }
                    it.isSelect = false
                }
                filterLeftAdapter.notifyDataSetChanged()
                filterRightAdapter.data = null
                filterRightAdapter.notifyDataSetChanged()
            }
        }
    }


    // A size of -1 gives the plain, unselected label. Any other value is shown after the dot, e.g.
    // 3 gives "筛选·3".
    private fun changeFilter(size:Int){
        if (size==-1){
            mRLFilter.isSelected = false
            mTvFilter.isSelected = false
            mIvState.setImageResource(R.mipmap.icon_down)
            mTvFilter.text = "筛选"
        }else{
            mRLFilter.isSelected = true
            mTvFilter.isSelected = true
            mIvState.setImageResource(R.drawable.icon_blue_up)
            mTvFilter.text = "筛选·$size"
        }
    }

    override fun onSuccess(any: Any) {
        // These Area instances are shared by the left adapter, the right adapter's node lists and
        // the confirm post, so selection flags set anywhere are seen everywhere.
        val lightAreaList = any as MutableList<Area>
        mRecyclerFirst?.apply {
            adapter = filterLeftAdapter
            layoutManager = LinearLayoutManager(mContext)
            filterLeftAdapter.data = lightAreaList
            filterLeftAdapter.notifyDataSetChanged()
        }
        //二级分类
        mRecyclerSecond?.apply {
            adapter = filterRightAdapter
            layoutManager = LinearLayoutManager(mContext)
        }
        //设置下拉内容
        mDropView.setDropDown(view)

    }


}
