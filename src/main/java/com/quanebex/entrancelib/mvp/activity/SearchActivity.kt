/*
 * Runs a keyword search over one device kind (door, light or video, picked by the "type" extra)
 * and shows the paged results in a two-column grid, with saved keywords shown as tappable chips. A
 * search starts from the keyboard action, a chip tap or onResume, each calling autoRefresh. The
 * SmartRefreshLayout's refresh and load-more callbacks then call accessWeb, which sends the
 * keyword and page to the presenter method for the current type. The presenter answers through
 * onSuccess, showEmpty, showNetWorkError, controlSuccess or controlFailure. The shared hashMap,
 * currentDevice and isLoadMore carry request state between those calls.
 */
package com.quanebex.entrancelib.mvp.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.baselib.ext.clickWithTrigger
import com.rensatra.baselib.widget.statusLayout.StatusFrameLayout
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.network.domain.PageObject
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.utils.KeyboardUtils
import com.quanebex.baselib.utils.LogUtils
import com.quanebex.baselib.utils.ResourceUtils
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.baselib.widget.FlowLayout
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.mvp.activity.video.VideoPlayActivity
import com.quanebex.entrancelib.mvp.adapter.LightMineAdapter
import com.quanebex.entrancelib.mvp.adapter.OpenDoorAdapter
import com.quanebex.entrancelib.mvp.adapter.VideoRoomAdapter
import com.quanebex.entrancelib.mvp.presenter.SearchPresenter
import com.quanebex.entrancelib.mvp.view.SearchActivityView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class SearchActivity : BaseMVPActivity<SearchPresenter>(), SearchActivityView {
    //设备类型
    private var type = 0
    //请求参数
    private val hashMap = HashMap<String, Any>()
    /**
     * Set to true by onLoadMore and to false by onRefresh before each request. onSuccess reads it
     * to decide whether a result page is appended or replaces the list.
     */
    private var isLoadMore = false
    //刚刚点击到的device
    private var currentDevice: LightDevice? = null

    //分页属性
    private var pageNum: Int = 0
    private var pageSize: Int = 0
    private var total: Int = 0
    /**
     * The page count from the last result page. onLoadMore requests pageNum + 1 only while pageNum
     * is below it. For example, pageNum 2 of pages 3 loads page 3, while pageNum 3 of 3 shows the
     * no-more toast instead.
     */
    private var pages: Int = 0

    /**
     * Only the adapter matching type is created in initView. The other two stay null, so every ?.
     * call on them in initListener and onSuccess does nothing.
     */
    private var doorAdapter: OpenDoorAdapter? = null
    private var lightAdapter: LightMineAdapter? = null
    private var videoAdapter: VideoRoomAdapter? = null
    companion object {
        const val DOOR_TYPE = 2
        const val VIDEO_TYPE = 3
        const val LIGHT_TYPE = 1

        fun launch(context: Context, type:Int){
            context.startActivity(
                Intent(context, SearchActivity::class.java).putExtra("type", type)
            )
        }
    }
    /**
     * mutableSetOf keeps insertion order, so the index stored in a chip's tag keeps pointing at
     * the same keyword. New keywords are appended at the end and do not shift existing indices.
     */
    private val searchHistory = mutableSetOf<String>()
    /**
     * Index of the last tapped chip, or -1 before any tap.
     */
    private var currentFlow = -1

    override fun initView() {
        type = intent.getIntExtra("type", type)
        val gridLayoutManager = GridLayoutManager(mContext, 2)
        findViewById<RecyclerView>(R.id.mRecyclerSearch).apply {
            layoutManager = gridLayoutManager
        }
        // The empty status stays until the first result page arrives in onSuccess.
        findViewById<StatusFrameLayout>(R.id.mStatusFrame).showEmpty()
        when (type) {
            DOOR_TYPE ->{
                doorAdapter = OpenDoorAdapter()
                doorAdapter?.setHint("当前还没有门禁哦~")
                findViewById<RecyclerView>(R.id.mRecyclerSearch).adapter = doorAdapter
                // While the adapter holds no data, every position spans both columns, so the hint
                // item fills the row. Once data arrives, each item takes one column, giving two
                // per row. The light and video branches below use the same rule.
                gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup(){
                    override fun getSpanSize(position: Int): Int {
                        return if (doorAdapter?.data.isNullOrEmpty())2 else 1
                    }
                })
            }
            LIGHT_TYPE ->{
                lightAdapter = LightMineAdapter()
                lightAdapter?.hint = "当前还没有照明哦~"
                findViewById<RecyclerView>(R.id.mRecyclerSearch).adapter = lightAdapter
                gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup(){
                    override fun getSpanSize(position: Int): Int {
                        return if (lightAdapter?.data.isNullOrEmpty())2 else 1
                    }
                })
            }
            VIDEO_TYPE ->{
                videoAdapter = VideoRoomAdapter()
                videoAdapter?.setHint("当前还没有监控哦~")
                findViewById<RecyclerView>(R.id.mRecyclerSearch).adapter = videoAdapter
                gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup(){
                    override fun getSpanSize(position: Int): Int {
                        return if (videoAdapter?.data.isNullOrEmpty())2 else 1
                    }
                })
            }
        }

        // Restores the keywords that the editor action and the clear button store under the same
        // key, so initFlow can build one chip per keyword.
        val searchSet = SPStaticUtils.getStringSet("search_history")
        searchHistory.addAll(searchSet)

        initFlow()
    }



    /**
     * Adds one TextView chip per history keyword to the flow layout. It is called from initView
     * and again after clearing, when the empty set adds no chips.
     */
    private fun initFlow(){
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // LayoutParams margins are in pixels, not dp.
        layoutParams.setMargins(16, 6, 6, 26)
        for (index in searchHistory.indices){
            val textView = TextView(this)
            // The click handler uses this index with elementAt to get the chip's keyword back.
            textView.tag = index
            textView.text = searchHistory.elementAt(index)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            textView.setTextColor(Color.parseColor("#939393"))
            textView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    KeyboardUtils.hideSoftInput(mContext)
                    currentFlow = v.tag as Int
                    //流式布局子view 改变
                    for (childViews in findViewById<FlowLayout>(R.id.mFlowLayout).getmAllChildViews()) {
                        for (childView in childViews){
                            if (childView === v){
                                childView.background = ResourceUtils.getDrawable(R.drawable.entrance_flow_item_checked)
                                (childView as TextView).setTextColor(ResourceUtils.getColor(R.color.white))
                            }else{
                                childView.background = ResourceUtils.getDrawable(R.drawable.entrance_flow_item)
                                (childView as TextView).setTextColor(Color.parseColor("#939393"))
                            }
                        }
                    }
                    findViewById<FlowLayout>(R.id.mFlowLayout).visibility = View.GONE
                    findViewById<TextView>(R.id.mTvHistory).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.mFLDel).visibility = View.GONE
                    // The keyword is put into the EditText before autoRefresh, because accessWeb
                    // reads the search text from the EditText.
                    findViewById<EditText>(R.id.mEtSearch).setText(searchHistory.elementAt(currentFlow))

                    findViewById<SmartRefreshLayout>(R.id.mSmartRefresh).autoRefresh()
                }
            })
            textView.setBackgroundResource(R.drawable.entrance_flow_item)
            findViewById<FlowLayout>(R.id.mFlowLayout).addView(textView, layoutParams)
        }
    }

    override fun initListener() {
        //取消
        findViewById<TextView>(R.id.mTvCancel).clickWithTrigger {
            finish()
        }
        //清除历史记录
        findViewById<FrameLayout>(R.id.mFLDel).clickWithTrigger {
            // Empties the set, stores the empty set, and removes all chips. initFlow then rebuilds
            // nothing, because there are no keywords left.
            searchHistory.clear()
            SPStaticUtils.put("search_history", searchHistory)
            findViewById<FlowLayout>(R.id.mFlowLayout).removeAllViews()
            initFlow()
        }
        findViewById<EditText>(R.id.mEtSearch).setOnEditorActionListener { v, actionId, event ->
            //点击软件盘搜索按钮
            if (actionId == EditorInfo.IME_ACTION_SEND || (event?.keyCode == KeyEvent.KEYCODE_ENTER)) {
                findViewById<FlowLayout>(R.id.mFlowLayout).visibility = View.GONE
                findViewById<TextView>(R.id.mTvHistory).visibility = View.GONE
                findViewById<FrameLayout>(R.id.mFLDel).visibility = View.GONE
                // The search runs even for blank text, and then sends an empty pointPositionName.
                findViewById<SmartRefreshLayout>(R.id.mSmartRefresh).autoRefresh()
                if (!findViewById<EditText>(R.id.mEtSearch).text.isBlank()){
                    // Blank input is not stored. A repeated keyword is not stored twice, since
                    // searchHistory is a set. The chips are not rebuilt here, so a new keyword shows up the
                    // next time the screen opens.
                    searchHistory.add(findViewById<EditText>(R.id.mEtSearch).text.toString())
                }
                // The whole set is stored again on every search action, even when nothing new was
                // added.
                SPStaticUtils.put("search_history", searchHistory)
            }
            // Returning false marks the action as not consumed, so the editor's default handling
            // still runs.
            false
        }

        //smartRefresh
        findViewById<SmartRefreshLayout>(R.id.mSmartRefresh).setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    if (pageNum < pages) {
                        isLoadMore = true
                        accessWeb(pageNum + 1)
                    } else{
                        toast("没有更多了")

                        // No request is sent on this path, so the load-more spinner has to be
                        // closed here. No presenter callback will close it.
                        findViewById<SmartRefreshLayout>(R.id.mSmartRefresh).finishLoadMore()
                    }
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    isLoadMore = false
                    // A refresh always restarts at page 1 and replaces the list.
                    accessWeb(1)
                }
            })
        // status is 1 to collect an item that is not collected and 0 to uncollect it.
        // currentDevice is kept so onSuccess can flip the matching item once the server confirms.
        lightAdapter?.onCollectListener = {
            hashMap.clear()
            currentDevice = it
            hashMap["systemCode"] = "ILS"
            hashMap["pointDeviceId"] = it.pointDeviceId!!
            hashMap["status"] = if (!it.isCollect) 1 else 0
            mPresenter.collect(hashMap)
        }
        // The presenter answers through controlSuccess or controlFailure with the same position
        // and isChecked.
        lightAdapter?.onCheckedChangeListener = { params, position, isChecked ->
            mPresenter.commonISRT(params, position, isChecked)
        }

        // Same collect request as the light listener, but with the video system code.
        videoAdapter?.setCollectClickListener{ device, position ->
            currentDevice = device

            hashMap.clear()
            hashMap["systemCode"] = "VSCS"
            hashMap["status"] = if (!device.isCollect) 1 else 0
            hashMap["pointDeviceId"] = device.pointDeviceId!!
            mPresenter.collect(hashMap)
        }
        videoAdapter?.setOnItemClickListener{ device, position ->
            VideoPlayActivity.launch(mContext, device)
        }
        // Same collect request again, with the door system code.
        doorAdapter?.setOnCollectListener{
            currentDevice = it
            hashMap.clear()
            hashMap.put("systemCode", "ACS")
            hashMap.put("status", if (!it.isCollect) 1 else 0)
            hashMap.put("pointDeviceId", it.pointDeviceId!!)
            mPresenter.collect(hashMap)
        }
    }
    /**
     * Builds a request for one page of results for the current type. hashMap is cleared first,
     * because a collect listener may have left systemCode, status and pointDeviceId in it. The
     * page string joins the page number and size: page 3 gives "3-10", matching pageSize 10 in the
     * body.
     */
    private fun accessWeb(pageNumIn:Int){
        val keyword = findViewById<EditText>(R.id.mEtSearch).text.toString()
        hashMap.clear()
        val pageMap = HashMap<String, Any>()
        //分页请求参数
        pageMap["page"] = "$pageNumIn-10"
        //搜索keyword
        hashMap["pointPositionName"] = keyword
        hashMap["currentPage"] = pageNumIn
        hashMap["pageSize"] = 10
        when (type) {
            DOOR_TYPE ->{
                hashMap.put("systemCode", "ACS")
                mPresenter.getAllDoor(RequestData(hashMap, pageMap))
            }
            LIGHT_TYPE ->{
                hashMap.put("systemCode", "ILS")
                mPresenter.getAllLight(RequestData(hashMap, pageMap))
            }
            VIDEO_TYPE ->{
                hashMap.put("systemCode", "VSCS")
                mPresenter.getAllVideo(RequestData(hashMap, pageMap))
            }
        }
    }
    override fun onResume() {
        super.onResume()
        LogUtils.e(findViewById<RecyclerView>(R.id.mRecyclerSearch).adapter?.getItemViewType(0))
        // Reloads the current keyword on every resume unless the adapter reports view type -1 at
        // position 0. With no adapter, null != -1 is true, so the refresh still runs.
        if (findViewById<RecyclerView>(R.id.mRecyclerSearch).adapter?.getItemViewType(0) != -1)findViewById<SmartRefreshLayout>(R.id.mSmartRefresh).autoRefresh()
    }
    override fun initLayout(): Int {
        return R.layout.entrance_activity_search
    }

    override fun initPresenterAndView() {
        mPresenter = SearchPresenter()
        // The presenter must be attached here before any listener calls mPresenter.
        mPresenter.attachView(this)
    }

    override fun controlSuccess(position: Int, isChecked: Boolean) {
        // The switch was held at its old state until now: it shows the state the server took.
        lightAdapter?.data!![position].apply { isSelect = isChecked; isChange = true }
        lightAdapter?.notifyItemChanged(position)
        toast("下发成功")
    }

    override fun controlFailure(position: Int, isChecked: Boolean) {
        // Sets the switch opposite to the requested state. For example, a failed attempt to switch
        // on (isChecked true) leaves isSelect false.
        lightAdapter?.data!![position].isSelect = !isChecked
        lightAdapter?.notifyItemChanged(position)
    }

    /**
     * Both finish calls are made, because either a refresh or a load-more may be in progress.
     */
    override fun showEmpty() {
        findViewById<StatusFrameLayout>(R.id.mStatusFrame).showEmpty()
        findViewById<SmartRefreshLayout>(R.id.mSmartRefresh).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.mSmartRefresh).finishLoadMore()
    }
    override fun showNetWorkError() {
        findViewById<StatusFrameLayout>(R.id.mStatusFrame).showNetWorkError()
        findViewById<SmartRefreshLayout>(R.id.mSmartRefresh).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.mSmartRefresh).finishLoadMore()
    }
    override fun onSuccess(any: Any) {
        // A String result comes from a collect request, and anything else is treated as a search
        // page.
        if (any is String){
            // Flips isCollect on every item whose pointDeviceId matches currentDevice. Each of the
            // three blocks does this for one adapter, but only the existing adapter is touched.
            lightAdapter?.data?.forEach {
                if (it.pointDeviceId == currentDevice?.pointDeviceId){
                    it.isCollect = !it.isCollect
                }
            }
            // indexOf compares with equals to find currentDevice's row, so only that row is
            // redrawn.
            val changeIndex = lightAdapter?.data?.indexOf(currentDevice)
            changeIndex?.let { lightAdapter?.notifyItemChanged(it) }

            doorAdapter?.data?.forEach {
                if (it.pointDeviceId == currentDevice?.pointDeviceId){
                    it.isCollect = !it.isCollect
                }
            }
            val changeDIndex = doorAdapter?.data?.indexOf(currentDevice)
            changeDIndex?.let { doorAdapter?.notifyItemChanged(it) }

            videoAdapter?.data?.forEach {
                if (it.pointDeviceId == currentDevice?.pointDeviceId){
                    it.isCollect = !it.isCollect
                }
            }
            val changeVIndex = videoAdapter?.data?.indexOf(currentDevice)
            changeVIndex?.let { videoAdapter?.notifyItemChanged(it) }
        } //收藏操作
        else{
            findViewById<StatusFrameLayout>(R.id.mStatusFrame).showContent()
            findViewById<SmartRefreshLayout>(R.id.mSmartRefresh).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.mSmartRefresh).finishLoadMore()
            val pageData = any as PageObject<LightDevice>
            this.pageNum = pageData.pageNum
            this.pageSize = pageData.pageSize
            this.total = pageData.total
            this.pages = pageData.pages
            // On load-more, the light adapter is assigned a new concatenated list, while the door
            // and video adapters append in place. On a refresh, all of them take the page's list.
            if (isLoadMore){
                doorAdapter?.data?.addAll(pageData.list)
                lightAdapter?.data = lightAdapter?.data.orEmpty() + pageData.list
                videoAdapter?.data?.addAll(pageData.list)
            }else{
                doorAdapter?.setData(pageData.list)
                lightAdapter?.data = pageData.list
                videoAdapter?.setData(pageData.list)
            }
            // This runs after both branches. It also makes the span lookup re-check whether the
            // data is empty.
            doorAdapter?.notifyDataSetChanged()
            lightAdapter?.notifyDataSetChanged()
            videoAdapter?.notifyDataSetChanged()
        }//关键词搜索
    }

}
