/*
 * Shows doors as a two-column grid for one tab, and lets the user mark and unmark doors as
 * collected: position 1 lists all doors, and any other position lists collected doors. A
 * pull-to-refresh or load-more calls accessWeb, which asks OpenDoorPresenter for a page using the
 * current filters. The presenter answers through onSuccess, showEmpty or showNetWorkError. Area
 * choices and collect results arrive over LiveEventBus, so several instances of this fragment on
 * different tabs stay in step. The area filter fields are shared between the area observer,
 * onResume and accessWeb, and are read only when a request is built.
 */
package com.quanebex.entrancelib.mvp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.rensatra.baselib.ui.base.BaseMvpFragment
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.network.domain.PageObject
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BaseStatusView
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.entrancelib.data.domain.Node
import com.quanebex.entrancelib.mvp.adapter.OpenDoorAdapter
import com.quanebex.entrancelib.mvp.presenter.OpenDoorPresenter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.entrance_fragment_light.*

class OpenDoorFragment() : BaseMvpFragment<OpenDoorPresenter>(),
    BaseStatusView {

    // The tab position is kept in the arguments, so a fragment the framework recreates keeps it.
    constructor(position: Int) : this() {
        arguments = Bundle().apply { putInt("position", position) }
    }

    private val position by lazy { requireArguments().getInt("position") }

    // The area filter fields are set by the area observer; only queryScope and areaId are sent in
    // requests.
    private var areaId: String? = null
    private var areaParentId: String? = null
    private var queryScope: String? = null
    private var address: String? = null
    private var currentDevice: LightDevice? = null
    // When true, the next page that arrives is appended to the current rows instead of replacing
    // them.
    private var isLoadMore = false

    //当前页
    private var pageNum: Int = 0

    //每页的数量
    private var pageSize: Int = 0

    //总记录数
    private var total: Int = 0

    //总页数
    private var pages: Int = 0

    // Reused for each collect request and cleared first, so no key from an earlier device is left
    // in it.
    private val data = HashMap<String, Any>()

    val adapter = OpenDoorAdapter()
    // Reused for each list request and cleared at the start of accessWeb.
    private val hashMap = HashMap<String, Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.entrance_fragment_light, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        if (position == 1) adapter.setHint("当前还没有门禁哦~")
        //grid布局
        val layoutManager = GridLayoutManager(context, 2)
        // A zero change duration lets notifyItemChanged redraw a toggled row without a cross-fade.
        mRecyclerLight.itemAnimator?.changeDuration = 0
        mRecyclerLight.adapter = adapter
        mRecyclerLight.layoutManager = layoutManager
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With no rows, every position spans both columns; otherwise each row takes one of
                // the two.
                return if (adapter.data == null || adapter.data!!.isEmpty())
                    2
                else
                    1
            }
        }
        //查找我的区域
        LiveEventBus.get("BUS_DOOR_MINE", Area::class.java)
            .observe(this, object : Observer<Area?> {
                override fun onChanged(area: Area?) {
                    address = null
                    areaId = null
                    areaParentId = null
                    queryScope = null
                    if (area == null) {
                        mSmartRefresh.autoRefresh()
                    } else {
                        // A node counts only if it is selected; for example, selected nodes with
                        // ids "a1" and "b2" give areaId "a1,b2" and queryScope "1".
                        val filter: List<Node>? = area.nodes?.filter { node ->
                            node.isSelect
                        }
                        if (filter.isNullOrEmpty()) {
                            address = null
                            areaId = area.id
                            queryScope = "3"
                            areaParentId = area.id
                        } else {
                            address = filter.joinToString(",") { it.address ?: "" }
                            areaId = filter.joinToString(",") { it.id ?: "" }
                            areaParentId = area.id
                            // A single selected node without an id is treated as the whole area,
                            // scope "3", just like no selection.
                            if (filter.size == 1 && filter[0].id == null) {
                                areaId = area.id
                                queryScope = "3"
                            } else {
                                queryScope = "1"
                            }
                        }
                    }
                    // The filter is kept only for the tab whose index matches; a null area never
                    // matches, so it ends with cleared filters after its refresh.
                    if (area?.index == position) {
                        mSmartRefresh.autoRefresh()
                    } else {
                        address = null
                        areaId = null
                        areaParentId = null
                        queryScope = null
                    }
                }
            })
        //收藏成功
        LiveEventBus.get("BUS_DOOR_MINE_COLLECT", Int::class.java)
            .observe(this, object : Observer<Int> {
                override fun onChanged(integer: Int?) {
                    //非本页面导致的刷新
                    if (integer == null || integer != position) {
                        isLoadMore = false
                        accessWeb(1)
                    }
                }
            })
        mSmartRefresh.autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        //无数据时清空筛选条件并刷新
        if (position != 0 && (null == adapter.data || adapter.data.isNullOrEmpty())) {
            queryScope = null
            areaId = null
            mSmartRefresh.autoRefresh()
            return
        }
        // When an area filter is set, it is dropped on return and the unfiltered list is loaded
        // again.
        if (areaId.isNullOrEmpty()) return
        queryScope = null
        areaId = null
        mSmartRefresh.autoRefresh()
    }

    private fun initListener() {
        mSmartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore = true
                // pageNum and pages come from the last page object; for example, pageNum 3 of 3
                // stops loading and turns load-more off until the next refresh.
                if (pageNum < pages) {
                    accessWeb(pageNum + 1)
                } else {
                    toast("没有更多了")
                    mSmartRefresh.finishLoadMore()
                    mSmartRefresh.setEnableLoadMore(false)
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh turns load-more back on after it was disabled at the last page.
                mSmartRefresh.setEnableLoadMore(true)
                accessWeb(1)
                isLoadMore = false
            }
        })
        adapter.setOnCollectListener { light ->
            currentDevice = light
            data.clear()
            data["systemCode"] = "ACS"
            // Status 1 asks to collect a device that is not collected yet, and 0 asks to uncollect
            // it.
            data["status"] = if (!light.isCollect) 1 else 0
            data["pointDeviceId"] = light.pointDeviceId!!
            // currentDevice is kept so that onSuccess can find the row this request acted on.
            mPresenter.collect(data)
        }
    }

    private fun accessWeb(page: Int) {
        hashMap.clear()
        val mapPage = HashMap<String, Any>()
        // The page key joins the page number and the fixed size of 10; for example, page 2 gives
        // "2-10".
        mapPage["page"] = "$page-10"
        hashMap["systemCode"] = "ACS"
        hashMap["currentPage"] = page
        hashMap["pageSize"] = 10
        // Blank filters are left out, so the request is unfiltered after they are cleared.
        if (!queryScope.isNullOrBlank()) hashMap["queryScope"] = queryScope!!
        if (!areaId.isNullOrBlank()) hashMap["areaId"] = areaId!!
        val requestData = RequestData(hashMap, mapPage)
        if (position == 1) {
            mPresenter.getAllDoor(requestData)
        } else {
            mPresenter.getCollectDoor(requestData)
        }
    }

    override fun initPresenterAndView() {
        mPresenter = OpenDoorPresenter()
        mPresenter.attachView(this)
    }

    override fun showEmpty() {
        // Clearing the rows makes the span lookup give every position both columns.
        adapter.setData(null)
        adapter.notifyDataSetChanged()
        mSmartRefresh.finishRefresh()
        mSmartRefresh.finishLoadMore()
    }

    override fun showNetWorkError() {
        mStatusFrame.showNetWorkError()
        mSmartRefresh.finishRefresh()
        mSmartRefresh.finishLoadMore()
    }

    override fun onSuccess(any: Any) {
        // A String result is the answer to a collect toggle; a list answer comes in the other
        // branch.
        if (any is String) {
            //收藏、取消收藏成功
            LiveEventBus.get<Int>("BUS_DOOR_MINE_COLLECT").post(position)
            adapter.data?.forEach {
                // Every row with the same pointDeviceId has its collect flag flipped to match the
                // new state.
                if (it.pointDeviceId == currentDevice?.pointDeviceId) it.isCollect =
                    !it.isCollect
            }
            // The row is looked up with indexOf on the stored device; -1 or null means it is no
            // longer shown, so nothing is redrawn.
            val index = adapter.data?.indexOf(currentDevice)
            if (index == null || index == -1) return
            if (position == 1) {
                adapter.notifyItemChanged(index)
            } else {
                if (index > adapter.data!!.size) return
                // On a collected-doors tab, an uncollected door leaves the list, so its row is
                // removed instead of redrawn.
                adapter.data?.removeAt(index)
                adapter.notifyItemRemoved(index)
                if (!adapter.data.isNullOrEmpty()) return
                // Once the last row is gone, a delayed refresh loads the list again from the
                // server.
                mSmartRefresh.autoRefresh(500)
            }
        } else {
            mStatusFrame.showContent()
            mSmartRefresh.finishRefresh()
            mSmartRefresh.finishLoadMore()
            val pageObject = any as PageObject<LightDevice>
            // The paging counters are saved for onLoadMore to decide whether another page exists.
            pageNum = pageObject.pageNum
            pageSize = pageObject.pageSize
            total = pageObject.total
            pages = pageObject.pages
            // Load-more appends the page to the current rows, and a refresh, or a page after an
            // emptied list, replaces them.
            if (isLoadMore && adapter.data != null) adapter.data!!.addAll(pageObject.list!!) else adapter.setData(
                pageObject.list!!
            )
            adapter.notifyDataSetChanged()
        }
    }
}
