/*
 * Lets the user apply for a visitor pass and pages through earlier applications in a refreshable
 * list. The presenter answers both kinds of request through onSuccess. A VisitorHistory result is
 * a newly made application, and any other result is taken as one PageObject page of the history.
 * pageNum, pages and isLoadMore carry state from a request to its reply, so isLoadMore must be set
 * before accessWeb is called. autoRefresh in initView starts the first load. Tapping a row or
 * making an application opens VisitorQRCodeActivity with the pass address.
 */
package com.quanebex.entrancelib.mvp.activity.entrance

import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.rensatra.baselib.ext.clickWithTrigger
import com.quanebex.baselib.network.domain.PageObject
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseStatusView
import com.quanebex.baselib.utils.RegexUtils
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.VisitorHistory
import com.quanebex.entrancelib.mvp.adapter.VisitorHistoryAdapter
import com.quanebex.entrancelib.mvp.presenter.OpenDoorPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.entrance_activity_visitor_auth.*

/**
 * 访客授权：申请访客通行证，并查看访客记录
 */
@Route(path = "/author/room")
class VisitorAuthActivity : BaseMVPActivity<OpenDoorPresenter>(), BaseStatusView {
    // Its data is replaced on refresh and extended on load-more, both in onSuccess.
    private val adapter = VisitorHistoryAdapter()
    // Number of the last page received, from PageObject.pageNum; 0 until the first reply.
    private var pageNum = 0
    // Total page count from the last reply; onLoadMore asks for more only while pageNum is below
    // it.
    private var pages = 0
    // Tells onSuccess whether the reply is appended to the list (true) or replaces it (false).
    private var isLoadMore = false

    override fun initLayout(): Int {
        return R.layout.entrance_activity_visitor_auth
    }

    override fun initPresenterAndView() {
        mPresenter = OpenDoorPresenter()
        mPresenter.attachView(this)
    }

    override fun initView() {
        initTitleBar(mTitleBar, "访客授权")
        mRecyclerVisitor.layoutManager = LinearLayoutManager(mContext)
        mRecyclerVisitor.adapter = adapter
        mSmartRefresh.autoRefresh()
    }

    override fun initListener() {
        mSmartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Load-more is disabled once the last page is reached, so a refresh turns it back
                // on before asking for page 1.
                mSmartRefresh.setEnableLoadMore(true)
                isLoadMore = false
                accessWeb(1)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Example: after page 2 of 3 arrives, 2 < 3 loads page 3. Once page 3 arrives, 3 <
                // 3 fails, so load-more is ended and disabled.
                if (pageNum < pages) {
                    isLoadMore = true
                    accessWeb(pageNum + 1)
                } else {
                    toast("没有更多了")
                    mSmartRefresh.finishLoadMore()
                    mSmartRefresh.setEnableLoadMore(false)
                }
            }
        })
        adapter.onItemClick = { openPass(it) }
        mBtnApply.clickWithTrigger {
            val name = mEtVisitorName.text.toString().trim()
            val phone = mEtVisitorPhone.text.toString().trim()
            when {
                name.isEmpty() -> toast("请输入访客姓名")
                // Checked after the name, so an empty name is reported first; the phone must pass
                // RegexUtils.isMobileExact.
                !RegexUtils.isMobileExact(phone) -> toast("请输入正确的手机号")
                else -> mPresenter.getVisitor(hashMapOf<String, Any>("visitorName" to name, "visitorPhone" to phone))
            }
        }
    }

    // Asks for one page of ten records. For page 2 the body holds currentPage 2 and pageSize 10,
    // and the second map holds page "2-10".
    private fun accessWeb(page: Int) {
        val data = HashMap<String, Any>()
        data["currentPage"] = page
        data["pageSize"] = 10
        mPresenter.getVisitorHistory(RequestData(data, hashMapOf("page" to "$page-10")))
    }

    private fun openPass(visitor: VisitorHistory) {
        // A missing url or phone is passed as an empty string rather than null.
        VisitorQRCodeActivity.launch(mContext, visitor.url ?: "", "访客通行证", visitor.visitorPhone ?: "")
    }

    override fun onSuccess(any: Any) {
        if (any is VisitorHistory) {
            // A new application: clear the form, reload the history and open its pass.
            mEtVisitorName.setText("")
            mEtVisitorPhone.setText("")
            isLoadMore = false
            accessWeb(1)
            openPass(any)
            return
        }
        mStatusFrame.showContent()
        mSmartRefresh.finishRefresh()
        mSmartRefresh.finishLoadMore()
        // Every result other than VisitorHistory must be a PageObject of VisitorHistory, or this
        // cast throws.
        val pageObject = any as PageObject<VisitorHistory>
        pageNum = pageObject.pageNum
        pages = pageObject.pages
        // On load-more the new page is appended; orEmpty covers a list cleared by showEmpty.
        // Otherwise the list is replaced. Example: 10 rows plus a page of 4 gives 14.
        adapter.data = if (isLoadMore) adapter.data.orEmpty() + pageObject.list else pageObject.list
        adapter.notifyDataSetChanged()
    }

    // Setting data to null makes getItemCount 0, so old rows vanish. Both indicators are ended
    // because either kind of request can end here.
    override fun showEmpty() {
        adapter.data = null
        adapter.notifyDataSetChanged()
        mStatusFrame.showEmpty()
        mSmartRefresh.finishRefresh()
        mSmartRefresh.finishLoadMore()
    }

    override fun showNetWorkError() {
        mStatusFrame.showNetWorkError()
        mSmartRefresh.finishRefresh()
        mSmartRefresh.finishLoadMore()
    }
}
