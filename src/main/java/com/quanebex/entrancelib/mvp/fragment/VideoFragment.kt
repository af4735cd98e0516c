/*
 * Shows one tab's two-column grid of video devices, loaded from the presenter ten per page: tab
 * position 1 asks for all videos, and any other position asks for collected ones. Area choices
 * arrive on the "BUS_VIDEO" event bus and become areaId and queryScope, which accessWeb puts into
 * each request. Pull-to-refresh loads page 1, and load-more loads the next page. A collect toggle
 * goes through the presenter. Its String result updates the list and posts this tab's position on
 * "BUS_VIDEO_COLLECT", and onSuccess tells that result apart from a page result by its type.
 */
package com.quanebex.entrancelib.mvp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.rensatra.baselib.ui.base.BaseMvpFragment
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.network.domain.PageObject
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BaseStatusView
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.entrancelib.mvp.activity.video.VideoPlayActivity
import com.quanebex.entrancelib.mvp.adapter.VideoRoomAdapter
import com.quanebex.entrancelib.mvp.presenter.VideoRoomPresenter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.entrance_fragment_light.*

class VideoFragment() : BaseMvpFragment<VideoRoomPresenter>(),
    BaseStatusView {

    // The tab position is kept in the arguments, so a fragment the framework recreates keeps it.
    constructor(position: Int) : this() {
        arguments = Bundle().apply { putInt("position", position) }
    }

    // Read lazily because arguments can only be read once the fragment exists, and a fragment
    // built with the no-argument constructor has none, so requireArguments() throws on first use.
    private val position by lazy { requireArguments().getInt("position") }
    private val adapter = VideoRoomAdapter()
    // Filled from each page response. onLoadMore compares pageNum with pages to decide whether
    // another page exists.
    private var pageNum = 0
    private var pageSize = 0
    private var total = 0
    private var pages = 0
    private var areaId: String? = null
    private var queryScope: String? = null
    // Reused for every collect request and cleared each time.
    private val data: HashMap<String, Any?> = HashMap()
    // Reused for every list request and cleared in accessWeb.
    private val hashMap: HashMap<String, Any?> = HashMap()
    // Read in onSuccess: true appends the page to the list, false replaces the list.
    private var isLoadMore = false
    private var currentDevice: LightDevice? = null
    private var areaParentId: String? = null
    private var address: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.entrance_fragment_light, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    fun getAdapter(): VideoRoomAdapter {
        return adapter
    }

    private fun initView() {
        if (position == 1) {
            adapter.setHint("当前还没有监控哦~")
        }
        val layoutManager = GridLayoutManager(context, 2)
        mRecyclerLight.itemAnimator?.changeDuration = 0
        mRecyclerLight.adapter = adapter
        mRecyclerLight.layoutManager = layoutManager
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // An empty list takes both columns, so the adapter's single empty-state cell spans
                // the full grid width.
                return if (adapter.data.isNullOrEmpty()) 2 else 1
            }
        }
        // Every event first clears the filter. A null event then refreshes this tab with no
        // filter, whatever its position.
        LiveEventBus.get<Area>("BUS_VIDEO", Area::class.java).observe(
            this, {
                //初始化默认参数
          address=null
                areaId = null
                queryScope = null
                areaParentId = null
                if (it == null) {
                    mSmartRefresh.autoRefresh()
                } else {
                    it.let {
                        // Only nodes marked as selected count.
                        val nodes = it.nodes?.filter { it.isSelect }
                        if (nodes.isNullOrEmpty()) {
                            /**如果节点列表为null或者长度为0，则传区域和父区域的ID*/
                            address = null
                            areaId = it.id
                            queryScope = "3"
                            areaParentId = it.id
                        } else {
                            // Ids and addresses are joined with commas, and a null becomes an
                            // empty entry. For example, selected nodes (id "a1", address "x") and
                            // (id "b2", address null) give areaId "a1,b2", address "x," and
                            // queryScope "1".
                            val nodeAddresses =nodes.map { item ->
                                item.address ?: ""
                            }.joinToString(separator = ",")
                            val nodeIds = nodes.map { item ->
                                item.id ?: ""
                            }.joinToString(separator = ",")
                            /**
                             * 如果节点列表长度为1，并且ID如果为null，则视为区域
                             */
                            this.areaId = nodeIds
                            this.address = nodeAddresses
                            this.areaParentId = it.id
                            if (nodes.size == 1 && nodes[0].id == null) {
                                this.areaId = it.id
                                queryScope = "3"
                            } else {
                                queryScope = "1"
                            }
                        }
                        // The event carries the target tab's index, so only the matching tab
                        // refreshes with the new filter.
                        if (it.index == position) {
                            mSmartRefresh.autoRefresh()
                        } else {
                            //如果要获取的和传回来的不相同，说明这个页面不需要更新
                            this.address=null
                            this.areaId=null
                            this.areaParentId=null
                            this.queryScope=null
                        }

                    }
                }
            })
        LiveEventBus.get("BUS_VIDEO_COLLECT", Int::class.java).observe(this, {
            // A fragment ignores its own post and reloads page 1 when a different tab, or a null
            // value, changed a collect state.
            if (it == null || it != position) {
                isLoadMore = false
                accessWeb(1)
            }
        })

        // First load when the view is created. autoRefresh runs onRefresh, which calls
        // accessWeb(1).
        mSmartRefresh.autoRefresh()
    }

    private fun initListener() {
        mSmartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore = true
                // For example, with pageNum 2 and pages 3 it asks for page 3. At pageNum 3 it
                // stops and turns load-more off until the next refresh turns it back on.
                if (pageNum < pages) {
                    accessWeb(pageNum + 1)
                } else {
                    toast("没有更多了")
                    mSmartRefresh.finishLoadMore()
                    mSmartRefresh.setEnableLoadMore(false)
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mSmartRefresh.setEnableLoadMore(true)
                accessWeb(1)
                isLoadMore = false
            }
        })

        adapter.setCollectClickListener { device, _ ->
            currentDevice = device
            data.clear()
            data["systemCode"] = "VSCS"
            // The new status is the opposite of the current one: 1 when the device is not
            // collected yet, 0 when it is.
            data["status"] = if (!device.isCollect) 1 else 0
            // Throws if the device has no pointDeviceId.
            data["pointDeviceId"] = device.pointDeviceId!!
            mPresenter.collect(data as HashMap<String, Any>)
        }

        // Throws if the fragment is no longer attached to a context.
        adapter.setOnItemClickListener { device, _ -> VideoPlayActivity.launch(context!!, device) }
    }

    private fun accessWeb(currentPage: Int) {
        hashMap.clear()
        //通过这个筛选查询
        val filter = HashMap<String,Any?>()
        // The filter holds the page as "page-size", for example "2-10" for page 2. The page size
        // is always 10, matching pageSize below.
        filter["page"] = "${currentPage}-10"
        hashMap["systemCode"] = "VSCS"
        hashMap["currentPage"] = currentPage
        hashMap["pageSize"] = 10
        // Blank filter values are left out of the request.
        if (!areaId.isNullOrBlank()) hashMap["areaId"] = areaId
        if (!queryScope.isNullOrBlank()) hashMap["queryScope"] = queryScope
        val requestData = RequestData(hashMap, filter)
        if (position == 1) mPresenter.getAllVideo(requestData)
        else mPresenter.getCollectVideo(requestData)
    }

    override fun initPresenterAndView() {
        mPresenter = VideoRoomPresenter()
        mPresenter.attachView(this)
    }

    // Tab 0 clears the adapter so its empty cell shows in the grid. Other tabs show the status
    // frame's empty view instead.
    override fun showEmpty() {
        if (position == 0) {
            adapter.setData(null)
            adapter.notifyDataSetChanged()
        } else mStatusFrame.showEmpty()
        mSmartRefresh.finishRefresh()
        mSmartRefresh.finishLoadMore()
    }

    override fun showNetWorkError() {
        mStatusFrame.showNetWorkError()
        mSmartRefresh.finishRefresh()
        mSmartRefresh.finishLoadMore()
    }

    override fun onSuccess(any: Any) {
        if (any is String) {
            //如果是收藏或者取消收藏
            LiveEventBus.get<Int>("BUS_VIDEO_COLLECT").post(position)
            //更新当前数据
            adapter.data?.forEach {
                // Every list entry with the same pointDeviceId has its flag flipped to match the
                // change on the server.
                if (it.pointDeviceId == currentDevice?.pointDeviceId)
                    it.isCollect = !it.isCollect
            }
            val index = adapter.data?.indexOf(currentDevice)
            if (index == null || index == -1) return
            // The all-videos tab keeps the item and redraws it. A collected tab removes the item,
            // and reloads after 500 ms once the list becomes empty.
            if (position == 1) {
                adapter.notifyItemChanged(index)
            } else {
                if (index > adapter.data!!.size) return
                adapter.data?.removeAt(index)
                adapter.notifyItemRemoved(index)
                if (adapter.data.isNullOrEmpty()) mSmartRefresh.autoRefresh(500)
            }
        } else {
            mStatusFrame.showContent()
            mSmartRefresh.finishRefresh()
            mSmartRefresh.finishLoadMore()
            // Any result that is not a String is taken to be a page of devices, and the cast
            // throws otherwise.
            any as PageObject<LightDevice>
            pageNum = any.pageNum
            pageSize = any.pageSize
            total = any.total
            pages=any.pages
            // Load-more appends to the current list; a refresh, or a page after an emptied list,
            // replaces it.
            if (isLoadMore && adapter.data != null) adapter.data!!.addAll(any.list!!) else adapter.setData(any.list!!)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // On return to the screen, a tab other than 0 with an empty list drops its filter and
        // reloads.
        if (position != 0) {
            if (adapter.data.isNullOrEmpty()) {
                queryScope = null
                areaId = null
                mSmartRefresh.autoRefresh()
                return
            }
        }
        // A tab that still has an area filter also drops it and reloads. With no filter set,
        // nothing is reloaded.
        if (areaId.isNullOrEmpty()) return
        queryScope = null
        areaId = null
        mSmartRefresh.autoRefresh()
    }
}
