/*
 * Each tab is one instance, keyed by the position argument, and pages through lights ten at a time
 * via SearchPresenter. The presenter answers through onSuccess, showEmpty, showNetWorkError and
 * the two control callbacks. accessWeb builds every request from the current areaId and
 * queryScope. onRefresh restarts at page 1, and onLoadMore appends the next page while pageNum is
 * below pages. A String in onSuccess marks a finished collect toggle: the row is updated and
 * BUS_LIGHT_COLLECT tells the other tabs to reload.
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
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.entrancelib.mvp.adapter.LightMineAdapter
import com.quanebex.entrancelib.mvp.presenter.SearchPresenter
import com.quanebex.entrancelib.mvp.view.SearchActivityView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.entrance_fragment_light.*

/**
 * 照明设备列表. Tab 0 lists the collected lights (getCollectLight), every other tab all lights
 * (getAllLight). The area filter arrives on BUS_LIGHT_MINE and applies to the tab whose position
 * equals the area's index.
 */
class LightFragment : BaseMvpFragment<SearchPresenter>(), SearchActivityView {

    companion object {
        /**
         * Keeps the tab index in the arguments, so it is still there when the fragment is
         * recreated.
         */
        fun newInstance(position: Int): LightFragment = LightFragment().apply {
            arguments = Bundle().apply { putInt("position", position) }
        }
    }

    // Read on first use; with no arguments the tab behaves as tab 0, the collected list.
    private val position by lazy { arguments?.getInt("position") ?: 0 }
    // areaId and queryScope are added to every page request when not blank; every BUS_LIGHT_MINE
    // event clears both before applying an area.
    private var areaId: String? = null
    private var queryScope: String? = null
    // The light of the last collect request; onSuccess matches rows to it by pointDeviceId.
    private var currentDevice: LightDevice? = null
    private var isLoadMore = false
    // pageNum and pages come from the last page answer. Example: pageNum 2 and pages 3 load page
    // 3, after which 3 < 3 fails and load more is switched off.
    private var pageNum = 0
    private var pages = 0
    // Reused for every collect body and cleared before each one; hashMap plays the same role for
    // page queries.
    private val data = HashMap<String, Any>()
    private val hashMap = HashMap<String, Any>()
    val adapter = LightMineAdapter()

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
        if (position != 0) adapter.hint = "当前还没有照明哦~"
        val layoutManager = GridLayoutManager(context, 2)
        // A zero change duration makes notifyItemChanged redraw a row at once, without the
        // cross-fade.
        mRecyclerLight.itemAnimator?.changeDuration = 0
        mRecyclerLight.adapter = adapter
        mRecyclerLight.layoutManager = layoutManager
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // While the data is null or empty every position spans both columns, so whatever the
            // adapter shows then fills the width; otherwise two lights share a row.
            override fun getSpanSize(position: Int): Int = if (adapter.data.isNullOrEmpty()) 2 else 1
        }
        // Bound to the view: a tab whose view is gone (ViewPager detaches far tabs) must not reload into it.
        LiveEventBus.get("BUS_LIGHT_MINE", Area::class.java)
            .observe(viewLifecycleOwner, object : Observer<Area?> {
                override fun onChanged(area: Area?) {
                    // The filter is cleared before the index check, so an area meant for another
                    // tab still wipes this tab's filter, but without a reload.
                    areaId = null
                    queryScope = null
                    // A null area reloads the tab with no filter.
                    if (area == null) {
                        mSmartRefresh.autoRefresh()
                        return
                    }
                    if (area.index != position) return
                    val nodes = area.nodes?.filter { it.isSelect }
                    // Example: selected nodes with ids a and b give areaId "a,b" and queryScope
                    // "1"; a single selected node with a null id counts as no node.
                    if (nodes.isNullOrEmpty() || (nodes.size == 1 && nodes[0].id == null)) {
                        // No node or only "不限": the whole area.
                        areaId = area.id
                        queryScope = "3"
                    } else {
                        // A selected node with a null id adds an empty entry between the commas.
                        areaId = nodes.joinToString(",") { it.id ?: "" }
                        queryScope = "1"
                    }
                    mSmartRefresh.autoRefresh()
                }
            })
        // Another tab changed a collection: reload page 1.
        LiveEventBus.get("BUS_LIGHT_COLLECT", Int::class.java)
            .observe(viewLifecycleOwner, object : Observer<Int> {
                override fun onChanged(integer: Int?) {
                    // A null payload also reloads; the tab that posted its own position skips the
                    // reload because onSuccess has already updated its rows.
                    if (integer == null || integer != position) {
                        isLoadMore = false
                        accessWeb(1)
                    }
                }
            })
        // Starts the first load by way of onRefresh, the same path a pull takes.
        mSmartRefresh.autoRefresh()
    }

    private fun initListener() {
        mSmartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (pageNum < pages) {
                    isLoadMore = true
                    // isLoadMore makes onSuccess append this page instead of replacing the list.
                    accessWeb(pageNum + 1)
                } else {
                    toast("没有更多了")
                    mSmartRefresh.finishLoadMore()
                    // Load more stays off until the next onRefresh turns it back on.
                    mSmartRefresh.setEnableLoadMore(false)
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mSmartRefresh.setEnableLoadMore(true)
                isLoadMore = false
                accessWeb(1)
            }
        })
        // status 1 collects a light that is not yet collected and 0 removes it; the !! throws for
        // a light without pointDeviceId.
        adapter.onCollectListener = { light ->
            currentDevice = light
            data.clear()
            data["systemCode"] = "ILS"
            data["status"] = if (!light.isCollect) 1 else 0
            data["pointDeviceId"] = light.pointDeviceId!!
            mPresenter.collect(data)
        }
        // The presenter passes pos and isChecked back to controlSuccess or controlFailure, which
        // fix that row.
        adapter.onCheckedChangeListener = { params, pos, isChecked ->
            mPresenter.commonISRT(params, pos, isChecked)
        }
    }

    private fun accessWeb(page: Int) {
        hashMap.clear()
        val mapPage = HashMap<String, Any>()
        // Example: page 3 gives "3-10" in mapPage and currentPage 3 with pageSize 10 in the query
        // map.
        mapPage["page"] = "$page-10"
        hashMap["systemCode"] = "ILS"
        hashMap["currentPage"] = page
        hashMap["pageSize"] = 10
        // Blank filters are left out, so with no area the request is unfiltered.
        if (!queryScope.isNullOrBlank()) hashMap["queryScope"] = queryScope!!
        if (!areaId.isNullOrBlank()) hashMap["areaId"] = areaId!!
        val requestData = RequestData(hashMap, mapPage)
        // The tab position alone chooses the endpoint; both calls answer through the same
        // callbacks.
        if (position == 0) mPresenter.getCollectLight(requestData) else mPresenter.getAllLight(requestData)
    }

    override fun initPresenterAndView() {
        mPresenter = SearchPresenter()
        mPresenter.attachView(this)
    }

    // Here position is the row index passed through commonISRT, and it shadows the tab position
    // field.
    override fun controlSuccess(position: Int, isChecked: Boolean) {
        // The server took the command: the switch keeps the new state.
        adapter.data?.getOrNull(position)?.let {
            it.isSelect = isChecked
            it.isChange = true
        }
        adapter.notifyItemChanged(position)
        toast("下发成功")
    }

    override fun controlFailure(position: Int, isChecked: Boolean) {
        // Back to the state before the command.
        adapter.data?.getOrNull(position)?.isSelect = !isChecked
        adapter.notifyItemChanged(position)
    }

    override fun showEmpty() {
        // Null data empties the list; the frame shows content, not an error, and both spinners
        // stop.
        adapter.data = null
        adapter.notifyDataSetChanged()
        mStatusFrame.showContent()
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
            // Collect or uncollect done.
            LiveEventBus.get<Int>("BUS_LIGHT_COLLECT").post(position)
            val list = adapter.data ?: return
            list.forEach {
                // Every row with the same pointDeviceId is flipped, not only the tapped one.
                if (it.pointDeviceId == currentDevice?.pointDeviceId) it.isCollect = !it.isCollect
            }
            val index = list.indexOf(currentDevice)
            // When currentDevice is not in the list, only the flipped flags remain and no row is
            // redrawn.
            if (index == -1) return
            if (position != 0) {
                adapter.notifyItemChanged(index)
            } else {
                // The collected list drops the uncollected light.
                adapter.data = list.filterIndexed { i, _ -> i != index }
                if (adapter.data.isNullOrEmpty()) {
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.notifyItemRemoved(index)
                    // Rebinds the rows after the removed one so their positions match. Example:
                    // removing index 2 from 5 rows leaves 4, and rows 2 and 3 are rebound.
                    adapter.notifyItemRangeChanged(index, adapter.data!!.size - index)
                }
            }
        } else {
            mStatusFrame.showContent()
            mSmartRefresh.finishRefresh()
            mSmartRefresh.finishLoadMore()
            // The cast is unchecked, so every non-String answer must be a PageObject<LightDevice>.
            val pageObject = any as PageObject<LightDevice>
            pageNum = pageObject.pageNum
            pages = pageObject.pages
            // Example: 10 rows plus a loaded page 2 of 10 gives 20 rows; a refresh replaces them
            // with page 1 alone.
            adapter.data = if (isLoadMore) adapter.data.orEmpty() + pageObject.list else pageObject.list
            adapter.notifyDataSetChanged()
        }
    }
}
