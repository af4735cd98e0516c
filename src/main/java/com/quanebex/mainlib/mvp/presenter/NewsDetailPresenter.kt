/*
 * Adapts a detail screen to a message type. controlView rewrites the labels, title and visibility
 * of the views it is given according to a type code. inspectNewDetail shows the view's dialog.
 */
package com.quanebex.mainlib.mvp.presenter

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.widget.MultiView
import com.quanebex.baselib.widget.TitleBar
import com.quanebex.clpc.MVP.main.view.NewsDetailView
import com.quanebex.mainlib.data.impl.MainServiceImpl

class NewsDetailPresenter : BasePresenter<NewsDetailView>() {
    private val service = MainServiceImpl()

    fun controlView(mv1: TextView, mv2: MultiView, mv3: MultiView, mv4: MultiView,
                    titleBar: TitleBar, contentHint: TextView, content: TextView,
                    constraint: ConstraintLayout, type: String) {
        // Types "1", "5" and any unmatched value get the inspection labels, differing only in the
        // fourth label. Only "2", "3" and "4" set a title, so other types keep whatever title is
        // already shown.
        when (type) {
            "1", "5" -> {
                mv1.text = "巡检路线："
                mv2.setLeftText("提醒时间：")
                mv3.setLeftText("应巡检时间：")
                mv4.setLeftText("巡检人：")
                contentHint.text = "内容："
            }
            "2" -> {
                titleBar.setTitle("应急通知")
                mv1.text = "通知标题："
                mv2.setLeftText("发布时间：")
                mv3.setLeftText("发布人：")
                // No branch restores visibility, so mv4 stays hidden if controlView is later
                // called with another type. The same holds for content and constraint after type
                // "3".
                mv4.visibility = View.GONE
                contentHint.text = "现场情况："
            }
            "3" -> {
                titleBar.setTitle("应急处置卡片")
                mv1.text = "应急预案："
                mv2.setLeftText("发布时间：")
                mv3.setLeftText("应急响应等级：")
                mv4.setLeftText("应急角色：")
                contentHint.text = "应急处置卡片："
                content.visibility = View.GONE
                constraint.visibility = View.VISIBLE
            }
            "4" -> {
                titleBar.setTitle("应急调拨")
                mv1.text = "调拨信息标题："
                mv2.setLeftText("发布时间：")
                mv3.setLeftText("发布人：")
                mv4.setLeftText("应急队伍：")
                contentHint.text = "调拨信息："
            }
            else -> {
                mv1.text = "巡检路线："
                mv2.setLeftText("提醒时间：")
                mv3.setLeftText("应巡检时间：")
                mv4.setLeftText("接收人：")
                contentHint.text = "内容："
            }
        }

    }

    fun inspectNewDetail(data: HashMap<String, Any>) {
        mView.showDialog()

    }
}
