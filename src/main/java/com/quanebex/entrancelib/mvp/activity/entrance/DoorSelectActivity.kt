/*
 * Lets the user pick devices from a paged, searchable list, or one scene, and hands the chosen
 * SelectDTO items back to the caller. launch starts the screen for a result with a type string and
 * any earlier choices. initView seeds selectData from those choices and triggers autoRefresh,
 * which reaches accessWeb(1). accessWeb builds a request for the type and calls the presenter, and
 * the presenter answers through onSuccess. onSuccess turns the response into rows, re-checks rows
 * whose id is in selectData, and either replaces or appends them depending on isLoadMore.
 */
package com.quanebex.entrancelib.mvp.activity.entrance

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.network.domain.PageObject
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseStatusView
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Scene
import com.quanebex.entrancelib.data.domain.SelectDTO
import com.quanebex.entrancelib.mvp.adapter.DoorSelectAdapter
import com.quanebex.entrancelib.mvp.presenter.DoorSelectPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.entrance_activity_door_select.*

class DoorSelectActivity : BaseMVPActivity<DoorSelectPresenter>(), BaseStatusView {

    // Paging state comes from the last PageObject response, which the door, lighting and video
    // ("0", "1", "2") branch of onSuccess reads.
    private var pageNum = 0
    private var pageSize = 0
    private var total = 0
    private var pages = 0
    // Holds the list passed in by launch; initView copies it into selectData.
    private var selects: ArrayList<SelectDTO>? = null

    // Holds the current choice across pages and searches, and mBtn returns it. Each reload
    // re-checks rows by these ids, so a choice survives paging and a new search.
    private var selectData = ArrayList<SelectDTO>()
    // Selects the request in accessWeb and the row mapping in onSuccess; "3" allows a single
    // choice and every other value allows several.
    private var type = "0"
    val adapter = DoorSelectAdapter()
    override fun initListener() {
        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke restarts at page 1 in replace mode, so onSuccess calls setData
                // instead of appending.
                isLoadMore = false
                accessWeb(1)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        mBtn.setOnClickListener {
            // The result is never returned empty; the screen stays open until at least one item is
            // chosen.
            if (selectData.size == 0) {
                toast("请至少选择一个")
                return@setOnClickListener
            }
            // The caller receives the choice under "data" with result code 6971, answering request
            // code 1621 from launch.
            val intent = Intent().putParcelableArrayListExtra("data", selectData)
            setResult(6971, intent)
            finish()
        }
        adapter.setItemClickListener { _, selectDTO, selected ->
            when (type) {
                "3" -> {
                    // scenes allow a single selection only
                    selectData.clear()
                    // Tapping the checked scene again unselects it and leaves selectData empty.
                    if (selected) {
                        selectData.add(selectDTO)
                    }
                    // Every row is visited so only the tapped scene stays checked, which is why
                    // the whole list is redrawn rather than one item.
                    adapter.data?.forEach {
                        if (it.id == selectDTO.id) {
                            it.isSelected = selected
                        } else {
                            it.isSelected = false
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
                else -> {
                    if (selected) {
                        selectData.add(selectDTO)
                    } else {
                        selectDTO.isSelected = false
                        // Removal matches by id, not by reference, because selectData may hold
                        // objects from the launch intent or an earlier load that are different
                        // instances from the tapped row.
                        selectData.removeAll { it.id == selectDTO.id }
                    }
                }
            }
        }
        mSmartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum and pages come from the last PageObject; with pageNum 2 and pages 3 page
                // 3 is requested, while pageNum 3 shows a toast and stops the footer.
                if (pageNum < pages) {
                    isLoadMore = true
                    accessWeb(pageNum + 1)
                } else {
                    toast("没有更多了")
                    mSmartRefresh.finishLoadMore()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                isLoadMore = false
                accessWeb(1)
            }
        })
    }

    override fun initView() {
        mTitleBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Read before autoRefresh, so the first accessWeb call takes the right branch.
        type = intent.getStringExtra("type")
        selects = intent.getParcelableArrayListExtra("data")
        mRecyclerDoor.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        mRecyclerDoor.adapter = adapter
        // Seeded before the first load so the first page already shows earlier choices as checked.
        selects?.let { selectData.addAll(it) }
        mSmartRefresh.autoRefresh()
    }

    // Set before each accessWeb call; onSuccess reads it to decide between appending and
    // replacing.
    private var isLoadMore = false
    // Reused for every request and cleared at the start of accessWeb.
    private val hashMap = HashMap<String, Any>()
    private fun accessWeb(currentPage: Int) {
        hashMap.clear()
        val pageMap = HashMap<String, Any>()
        // The page key is built as "<page>-10", e.g. currentPage 2 gives "2-10".
        pageMap["page"] = currentPage.toString() + "-${10}"
        hashMap["currentPage"] = currentPage
        hashMap["pointPositionName"] = mEtSearch.text.toString()
        hashMap["pageSize"] = 20
        // The title and search visibility are set again on every request, not once.
        when (type) {
            "0" -> {
                mEtSearch.visibility = View.VISIBLE
                mTitleBar.setTitle("门禁列表")
                hashMap["systemCode"] = "ACS"
                mPresenter.getAllDoor(RequestData(hashMap, pageMap))
            }
            "1" -> {
                mEtSearch.visibility = View.VISIBLE
                mTitleBar.setTitle("照明列表")
                hashMap["systemCode"] = "ILS"
                mPresenter.getAllLight(RequestData(hashMap, pageMap))
            }
            "2" -> {
                mEtSearch.visibility = View.VISIBLE
                mTitleBar.setTitle("视频列表")
                hashMap["systemCode"] = "VSCS"
                mPresenter.getAllVideo(RequestData(hashMap, pageMap))
            }
            "3" -> {
                mTitleBar.setTitle("场景列表")
                mSmartRefresh.setEnableLoadMore(false)
                // Clearing here drops currentPage, pageSize and the search text, so the scene
                // request carries only pageMap.
                hashMap.clear()
                mPresenter.getAllScene(RequestData(hashMap, pageMap))
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.entrance_activity_door_select
    }


    override fun initPresenterAndView() {
        mPresenter = DoorSelectPresenter()
        mPresenter.attachView(this)
    }

    // Each status handler stops both the refresh and the load-more indicators so neither keeps
    // spinning.
    override fun showEmpty() {
        mStatusFrame.showEmpty()
        mSmartRefresh.finishRefresh()
        mSmartRefresh.finishLoadMore()
    }

    override fun showNetWorkError() {
        mStatusFrame.showNetWorkError()
        mSmartRefresh.finishRefresh()
        mSmartRefresh.finishLoadMore()
    }

    override fun onError(message: String) {
        super.onError(message)
        // An error shows the empty view, not the network error view.
        mStatusFrame.showEmpty()
        mSmartRefresh.finishRefresh()
        mSmartRefresh.finishLoadMore()
    }

    override fun onSuccess(any: Any) {
        mSmartRefresh.finishRefresh()
        mSmartRefresh.finishLoadMore()
        // An empty list returns before the adapter is touched, so its earlier rows are left as
        // they were.
        if (any is MutableList<*> && any.isEmpty()) {
            mStatusFrame.showEmpty()
            return
        }
        mStatusFrame.showContent()
        when (type) {
            "3" -> {
                // Scene rows keep their devices list; device rows below pass null for it.
                any as MutableList<Scene>
                val list = ArrayList<SelectDTO>()
                any.forEach {
                    list.add(SelectDTO(it.id, it.title, it.devices, it.isSelect, type))
                }
                adapter.setData(list)
                // Rows arrive fresh from the server, so rows whose ids are already in selectData
                // are checked again here.
                if (!selectData.isNullOrEmpty()) {
                    adapter.data!!.forEach { s ->
                        selectData.forEach {
                            if (s.id == it.id) {
                                s.isSelected = true
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged()
            }
            "0", "1", "2" -> {
                any as PageObject<*>
                pageNum = any.pageNum
                pageSize = any.pageSize
                total = any.total
                pages = any.pages

                val list = ArrayList<SelectDTO>()
                any.list.forEach {
                    it as LightDevice
                    // The device's pointDeviceId becomes the row id, which the selection logic
                    // compares.
                    list.add(SelectDTO(it.pointDeviceId, it.pointPositionName, null, it.isSelect, type))
                }
                if (isLoadMore) {
                    // Load-more adds to the existing rows; a refresh or search replaces them.
                    adapter.data!!.addAll(list)
                } else {
                    adapter.setData(list)
                }
                if (!selectData.isNullOrEmpty()) {
                    adapter.data!!.forEach { s ->
                        selectData.forEach {
                            if (s.id == it.id) {
                                s.isSelected = true
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        fun launch(context: Activity, type: String, data: ArrayList<SelectDTO>?) {
            // type: "0" 门禁, "1" 照明, "2" 视频, "3" 场景
            context.startActivityForResult(Intent(context, DoorSelectActivity::class.java).putExtra("type", type).putParcelableArrayListExtra("data", data), 1621)
        }
    }
}
