/*
 * Binds a nullable list of News records to RecyclerView rows built from one item layout, filling
 * in the title, description, a formatted reminder date and a read-status marker. Row taps are
 * passed to one optional listener. The list is a public mutable property that getItemCount reads
 * directly, so a null list shows no rows. The listener is set after construction, and taps made
 * while it is unset are ignored.
 */
package com.quanebex.mainlib.mvp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.usercenter.data.protocol.News
import com.quanebex.baselib.utils.TimeUtils
import com.quanebex.mainlib.R
import kotlinx.android.synthetic.main.main_item_news_fragment.view.*
import java.text.SimpleDateFormat

class NewsFragmentAdapter(private val context: Context) : RecyclerView.Adapter<NewsFragmentAdapter.ViewHolder>() {
    /**
     * Null stands for no data, and getItemCount then reports zero rows.
     */
    var news: List<News>? = null
    private var itemListener: OnItemOperateListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.main_item_news_fragment, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return news?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // The mutable property is copied to a local value so the null check can smart-cast it for
        // the indexing below.
        val news = news
        if (news != null){
            if (news[position] != null) {
                val newsItem = news[position]
                holder.itemView.run {
                    mTVNewsTitle.text = newsItem.title
                    // Only type "1" shows the description as it is; any other type, null included,
                    // gets the "周期：" prefix. Both branches set the same icon.
                    if (newsItem.type == "1") {
                        mTVNewsContent.text = newsItem.description ?: "暂无"
                        mIVNewsType.setImageResource(R.drawable.icon_default)

                    } else {
                        mTVNewsContent.text = "周期：${newsItem.description ?: "暂无"}"
                        mIVNewsType.setImageResource(R.drawable.icon_default)
                    }
                    // When createTime is null, the current time is used instead, so the row shows
                    // the moment it was bound.
                    mTVNewsTime.text = "提醒日期：${TimeUtils.milliseconds2String(
                        newsItem.createTime ?: TimeUtils.getCurTimeMills(),
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    )}"
                    // The marker is visible only when isRead is exactly "2"; null or any other
                    // value sets it to GONE, so it takes no space.
                    if (TextUtils.equals(newsItem.isRead, "2")) {
                        mTvReadStatue.visibility = View.VISIBLE
                    } else {
                        mTvReadStatue.visibility = View.GONE
                    }
                    // The closure captures the position and item from this bind, and each rebind
                    // replaces the click listener.
                    mConstraintNewsItem.setOnClickListener { _ ->
                        itemListener?.onItemClick(position, newsItem)
                    }
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setOnItemOperateListener(itemListener: OnItemOperateListener) {
        this.itemListener = itemListener
    }

    interface OnItemOperateListener {
        fun onItemClick(position: Int, news: News)
    }
}
