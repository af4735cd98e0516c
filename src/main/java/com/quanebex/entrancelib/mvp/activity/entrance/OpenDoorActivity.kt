/*
 * Shows a two-tab door pager with a drop-down filter of areas and their nodes. The presenter loads
 * the areas. onSuccess fills the left list and installs the popup built by createPopup as the
 * drop-down content. Tapping an area shows its nodes on the right, with a null-id placeholder row
 * first. Confirm posts the chosen area, or null, on "BUS_DOOR_MINE" and shows the count of
 * selected nodes in the filter label. The click handlers share leftPosition, isAll and selectSize,
 * and the tab switch and clear handlers reset them.
 */
package com.quanebex.entrancelib.mvp.activity.entrance

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rensatra.baselib.ext.clickWithTrigger
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.baselib.utils.LogUtils
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.entrancelib.data.domain.Node
import com.quanebex.entrancelib.mvp.activity.SearchActivity
import com.quanebex.entrancelib.mvp.adapter.DoorViewPagerAdapter
import com.quanebex.entrancelib.mvp.adapter.FilterLeftAdapter
import com.quanebex.entrancelib.mvp.adapter.FilterRightAdapter
import com.quanebex.entrancelib.mvp.presenter.DoorDetailPresenter
import com.flyco.tablayout.listener.OnTabSelectListener
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.entrance_activity_open_door.*

class OpenDoorActivity:BaseMVPActivity<DoorDetailPresenter>(),BaseView {
    private val adapter = DoorViewPagerAdapter(this)
    private var view:View? = null
    private var mRecyclerFirst:RecyclerView? = null
    private var mRecyclerSecond:RecyclerView? = null
    // -1 means no filter is applied. Any other value is the count of selected nodes at the last
    // confirm, which changeFilter shows in the label.
    private var selectSize:Int = -1
    // Index into filterLeftAdapter.data of the last tapped area, or -1 when none has been tapped.
    private var leftPosition = -1
    // Set by clear and reset by an area tap or by confirm. While it is true, confirm posts null.
    private var isAll = false
    private val filterLeftAdapter = FilterLeftAdapter()
    private val filterRightAdapter = FilterRightAdapter()
    override fun initLayout(): Int {
        return R.layout.entrance_activity_open_door
    }

    override fun initView() {
        mPresenter.getSystemArea()
        // Builds the popup views that onSuccess later fills and attaches.
        createPopup()
        val tabs: ArrayList<String> = ArrayList()
        tabs.add(getString(R.string.entrance_mine))
        tabs.add(getString(R.string.entrance_all))
        mViewPagerLight.adapter = adapter
        adapter.setData(tabs)
        adapter.notifyDataSetChanged()
        // The titles given to the tab strip are the same two strings given to the pager adapter,
        // so the tabs and pages line up.
        mSlidingTab.setViewPager(mViewPagerLight,tabs.toTypedArray())
    }

    override fun initListener() {
        mFLBack.clickWithTrigger {
            finish()
        }
        mRLFilter.setOnClickListener {
            // Toggles the menu. Open shows the highlighted up arrow, and closing restores the down
            // arrow.
            if(mDropView.isShowing()){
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
        mDropView.setOnDismissListener {
            // Every dismiss redraws the label from the last confirmed selectSize, so opening and
            // closing without confirm reverts the highlight.
            changeFilter(selectSize)
        }
        mFLSearch.clickWithTrigger {
            SearchActivity.launch(mContext, SearchActivity.DOOR_TYPE)
        }
        /**第一个列表点击监听*/
        filterLeftAdapter.setItemClickListener { i: Int, _: Area ->
            leftPosition = i
            // An area picked after "clear" is a choice again.
            isAll = false
            // Clears node selection in every area and puts a selected null-id placeholder at index
            // 0 of the tapped area. If the first node has an id, a placeholder is inserted, so
            // nodes [A,B] become [placeholder,A,B]. If the first node already has a null id, it is
            // only reselected, so repeated taps don't grow the list. This inserts into the area's
            // own nodes list.
            filterLeftAdapter.data?.forEachIndexed { index, area ->
                if(index==i){
                    area.nodes?.let {
                        it.forEach {
                            node ->
                            node.isSelect = false
                        }
                        if(it.size>0){
                            if(it[0].id!=null)
                                it.add(0,Node(null,null,null,null,null,null,null,true,null,null,null,"不限",null))
                            else it[0].isSelect = true
                        }else{
                            it.add(0,Node(null,null,null,null,null,null,null,true,null,null,null,"不限",null))
                        }
                    }
                }else{
                    area.nodes?.let {
                        it.forEach {
                                node ->
                            node.isSelect = false
                        }
                    }
                }
                area.isSelect = index==i
            }
            filterLeftAdapter.notifyDataSetChanged()
            // The data is non-null here because the tap came from that list.
            filterRightAdapter.setData(filterLeftAdapter.data!![i].nodes)
            filterRightAdapter.notifyDataSetChanged()
        }
        /**第二个列表点击监听*/
        filterRightAdapter.setItemClickListener { i: Int, node: Node, select: Boolean ->
            if(leftPosition==-1) leftPosition = 0
            val list = filterLeftAdapter.data!![leftPosition].nodes
            list?.let {
                it.forEach {
                    // Row 0 is the placeholder. Tapping it selects only the nodes whose id equals
                    // its null id. Any other tap sets every node with the tapped node's id to the
                    // new state and deselects the placeholder.
                    if(i==0){
                        it.isSelect = it.id==node.id
                    }else{
                        if(it.id==node.id){
                            it.isSelect = select
                        }
                        if(it.id == null){
                            it.isSelect = false
                        }
                    }
                }
                // If nothing is left selected, only the placeholder is selected again. For
                // example, [placeholder, A selected] with A tapped off becomes [placeholder
                // selected, A].
                var hasSelected = false
                list.filter { it.isSelect }.forEach {
                    hasSelected = true
                }
                if(!hasSelected){
                    it.forEach {
                        it.isSelect = it.id==null
                    }
                }
            }
            filterRightAdapter.setData(filterLeftAdapter.data!![leftPosition].nodes)
            filterRightAdapter.notifyDataSetChanged()
        }
        mSlidingTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Switching tabs drops the filter. Each area takes the new tab index and loses its
                // selection, and no area stays chosen for the next confirm.
                selectSize = -1
                leftPosition = -1
                changeFilter(selectSize)
                filterLeftAdapter.data?.forEach {
                    it.index = position
                    it.isSelect = false
                }
                // With no area chosen, the right list is emptied.
                filterRightAdapter.setData(null)
                filterLeftAdapter.notifyDataSetChanged()
                filterRightAdapter.notifyDataSetChanged()
                mDropView.closeMenu()
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    override fun initPresenterAndView() {
        mPresenter = DoorDetailPresenter()
        mPresenter.attachView(this)
    }
    private fun createPopup(){
        // The popup is inflated once, and later calls reuse the same view.
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.entrance_view_video_popup,null,false)
            mRecyclerFirst = view?.findViewById(R.id.mRecyclerFirst)
            mRecyclerSecond = view?.findViewById(R.id.mRecyclerSecond)
            val mBtnEnsure:Button? = view?.findViewById(R.id.mBtnSure)
            val mLLClear:LinearLayout? = view?.findViewById(R.id.mLLClear)
            mBtnEnsure?.setOnClickListener {
                filterLeftAdapter.data?.let {
                    LogUtils.e(leftPosition)
                    // With no area tapped, or after clear, confirm posts null and sets selectSize
                    // to -1 so the label goes back to plain.
                    if(leftPosition==-1){
                        selectSize = -1
                        LiveEventBus.get<Area?>("BUS_DOOR_MINE").post(null)
                    }else if(isAll){
                        selectSize = -1
                        LiveEventBus.get<Area?>("BUS_DOOR_MINE").post(null)
                    }
                    else{
                        // The count includes the placeholder, so confirming with only the
                        // placeholder selected shows "筛选·1".
                        it[leftPosition].nodes?.let {
                                nodes->
                            selectSize = nodes.filter { it.isSelect }.size
                        }
                        // Posts the area itself, carrying the current isSelect flags of its nodes.
                        LiveEventBus.get<Area?>("BUS_DOOR_MINE").post(it[leftPosition])
                    }
                }

                // Runs after every confirm, so a later confirm goes by leftPosition again.
                isAll = false
                mDropView.closeMenu()
            }//确定点击事件
            // Clear only resets the local selection and posts nothing. The null is posted only
            // when confirm is pressed.
            mLLClear?.setOnClickListener {
                leftPosition = -1
                isAll = true
                filterLeftAdapter.data?.let {
                    it.forEach {
                        area ->
                        area.nodes?.let {
                            it.forEach {
                                node->
                                node.isSelect = false
                            }
                        }
                        area.isSelect = false
                    }
                }
                filterLeftAdapter.notifyDataSetChanged()
                filterRightAdapter.setData(null)
                filterRightAdapter.notifyDataSetChanged()
            }//清空点击事件
        }
    }
    // A size of -1 gives the plain label with the down arrow. Any other size is highlighted with
    // the count, so 2 shows "筛选·2".
    private fun changeFilter(size:Int){
        if(size==-1){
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
        // An unchecked cast: any value that is not a MutableList throws ClassCastException here,
        // and its elements are treated as Area.
        val list = any as MutableList<*>
        mRecyclerFirst?.let {
            it.adapter = filterLeftAdapter
            it.layoutManager = LinearLayoutManager(mContext)
            filterLeftAdapter.setData(list as MutableList<Area>?)
            filterLeftAdapter.notifyDataSetChanged()
        }
        mRecyclerSecond?.let {
            it.adapter = filterRightAdapter
            it.layoutManager = LinearLayoutManager(mContext)
        }
        // The popup becomes the drop-down content only once the area data has arrived.
        mDropView.setDropDown(view)
    }
}
