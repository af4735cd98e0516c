/*
 * Shows a paged list of news items in a pull-to-refresh list under a title bar, and acts as the
 * view that NewsFragmentPresenter reports to. The presenter is created and attached in
 * initPresenterAndView. The refresh and load-more listener sets the isLoadMore flag. The view
 * callbacks then finish the refresh or load animation, switch the status view and update the
 * adapter. onSuccess stores the paging fields that the load-more check reads next time, and uses
 * isLoadMore to choose between appending and replacing the list.
 */
package com.quanebex.clpc.MVP.main.fragment

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.rensatra.baselib.helper.StatusBarHelper
import com.rensatra.baselib.ui.base.BaseMvpFragment
import com.rensatra.usercenter.data.protocol.News
import com.quanebex.baselib.network.domain.PageObject
import com.quanebex.baselib.utils.DensityUtils
import com.quanebex.clpc.MVP.main.presenter.NewsFragmentPresenter
import com.quanebex.clpc.MVP.main.view.NewsFragmentView
import com.quanebex.mainlib.R
import com.quanebex.mainlib.mvp.activity.MainActivity
import com.quanebex.mainlib.mvp.adapter.NewsFragmentAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.main_fragment_news.*
import kotlin.properties.Delegates

class NewsFragment : BaseMvpFragment<NewsFragmentPresenter>(), NewsFragmentView, View.OnClickListener {
    private var mRootView: View? = null
    private var pageNum: Int = 0//页数
    private var pageSize: Int = 0//每页数量
    private var total: Int = 0//数量
    private var pages: Int = 0//总页数
    private var isLoadMore: Boolean = false
    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    override fun initPresenterAndView() {
        mPresenter = NewsFragmentPresenter()
        mPresenter.attachView(this)
    }

    /**
     * Delegates.notNull throws IllegalStateException if this is read before initRecycler assigns
     * it, so initListener and every callback that touches the adapter depend on initView having
     * run first.
     */
    private var adapter: NewsFragmentAdapter by Delegates.notNull()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root view is inflated only once and then reused. onViewCreated sets it up the first
        // time only, so the search button, adapter and autoRefresh are not repeated.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.main_fragment_news, container, false)
        }
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The reused root view keeps its RecyclerView, so an adapter that is already set marks
        // setup as done.
        if (mRecyclerNews.adapter != null) return
        initView()
        // This must follow initView, because its first step reads the adapter that initRecycler
        // creates.
        initListener()
    }

    private fun changeStatus() {
        StatusBarHelper.translucentOutMeiZuMIUI(requireActivity(), Color.parseColor("#ffffff"))
        StatusBarHelper.setStatusBarLightMode(requireActivity())
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            val context = requireContext()

            val statusbarHeight = StatusBarHelper.getStatusbarHeight(context)
            if (statusbarHeight != 0)
                mLLNewsFragment.setPadding(0, statusbarHeight, 0, 0)
            else
                mLLNewsFragment.setPadding(0, DensityUtils.dp2px(context, 40F), 0, 0)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onStart() {
        super.onStart()
    }

    private fun initView() {
        mTitleBar.setTitle("消息提醒")
        mTitleBar.addRightImageButton(R.mipmap.search_icon, R.id.search)
                .setOnClickListener { _ ->
                }
        mSmartRefNews.autoRefresh()
        initRecycler()
    }

    private fun accessWeb(pageNum: Int) {
        val hashMap = hashMapOf<String, Int>()
        hashMap["pageNum"] = pageNum
        hashMap["pageSize"] = 10
    }

    private fun initListener() {
        adapter.setOnItemOperateListener(object : NewsFragmentAdapter.OnItemOperateListener {
            override fun onItemClick(position: Int, news: News) {
                //未读消息在列表中标记为已读
                if (news.isRead == "2") {
                    for (news1 in adapter.news!!)
                        if (TextUtils.equals(news1.id, news.id)) {
                            news1.isRead = "1"
                        }
                    adapter.notifyDataSetChanged()
                }
            }
        })

        mSmartRefNews.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum and pages hold the values from the last onSuccess and both start at 0,
                // so load more before any success takes this branch. With pageNum 3 of pages 3 no
                // call is made; with pageNum 2 the call is accessWeb(3).
                if (pageNum >= pages) {
                    toast("没有更多了")
                    mSmartRefNews.finishLoadMore(1000)
                    return
                }
                accessWeb(pageNum + 1)
                // onSuccess reads this flag to append the next page instead of replacing the list.
                isLoadMore = true
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Cleared so that the next onSuccess replaces the whole list with page 1.
                isLoadMore = false
                accessWeb(1)
            }
        })
    }

    override fun updateSuccess(news: News) {
        // Uses the same id-based marking as the item click, so the list stays consistent whichever
        // path marks an item read.
        for (news1 in adapter.news!!)
            if (TextUtils.equals(news1.id, news.id)) {
                news1.isRead = "1"
            }
        adapter.notifyDataSetChanged()
    }

    override fun showEmpty() {
        mSmartRefNews.finishLoadMore()
        mSmartRefNews.finishRefresh()
        mStatusNews.showEmpty()
    }

    override fun showNetWorkError() {
        mSmartRefNews.finishLoadMore()
        mSmartRefNews.finishRefresh()
        mStatusNews.showEmpty()
    }

    override fun onSuccess(any: Any) {
        mSmartRefNews.finishLoadMore()
        mSmartRefNews.finishRefresh()
        mStatusNews.showContent()
        // The cast is unchecked and its generic type is erased, so a non-PageObject argument
        // throws ClassCastException while the list elements themselves are not checked.
        val pageObject = any as PageObject<News>
        pageNum = pageObject.pageNum
        pageSize = pageObject.pageSize
        total = pageObject.total
        pages = pageObject.pages

        if (isLoadMore) {
            // plus builds a new list from the current rows and the new page. For example, 10 rows
            // plus 10 new rows gives 20, and the existing list object is not changed.
            adapter.news = adapter.news!! + pageObject.list
        } else {
            adapter.news = pageObject.list
        }
        // The list is redrawn even when the page is empty, so old rows do not stay on screen.
        adapter.notifyDataSetChanged()
    }

    private fun initRecycler() {
        val context = requireContext()
        adapter = NewsFragmentAdapter(context)
        mRecyclerNews.adapter = adapter
        mRecyclerNews.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    override fun newsCount(count: String) {
        (activity as MainActivity).showNews(true, num = count)
    }
}
