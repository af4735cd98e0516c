/*
 * Splits the passed menu into a shown list and a hidden list, sorts each by sort and hands both to
 * ControlOperateAdapter. ItemTouchHelper drives the dragging and asks the adapter to move items
 * between the lists. Only item rows can be dragged or dropped on. Saving renumbers every real item
 * in screen order and sends the result through ControlOperatePresenter. onSuccess then toasts the
 * answer and closes the screen.
 */
package com.quanebex.mainlib.mvp.activity

import android.view.ViewAnimationUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.baselib.ext.clickWithTrigger
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.mainlib.R
import com.quanebex.mainlib.data.domain.HomeOperate
import com.quanebex.mainlib.mvp.adapter.ControlOperateAdapter
import com.quanebex.mainlib.mvp.presenter.ControlOperatePresenter
import kotlinx.android.synthetic.main.main_activity_control_operate.*
import kotlin.math.hypot

/**
 * 常用功能编辑：上方为首页展示项，下方为备选项，长按拖动排序，保存后首页 onResume 时重新加载。
 * Extras: "data" (ArrayList<HomeOperate>, the full menu), "x"/"y" (centre of Home's "more" button).
 */
class ControlOperateActivity : BaseMVPActivity<ControlOperatePresenter>(), BaseView {

    private val adapter = ControlOperateAdapter()

    override fun initLayout(): Int = R.layout.main_activity_control_operate

    override fun initPresenterAndView() {
        mPresenter = ControlOperatePresenter()
        mPresenter.attachView(this)
    }

    override fun initView() {
        initTitleBar(mTitleBar, "常用功能")
        mTvHint.text = mPresenter.getSpanner()
        val data = intent.getParcelableArrayListExtra<HomeOperate>("data") ?: arrayListOf()
        // A null sort is placed first. Example: four shown items give five top entries, the last a
        // placeholder; six or more get no placeholder.
        adapter.topData = data.filter { it.show == true }.sortedBy { it.sort }.toMutableList().apply {
            if (size < 6) add(HomeOperate("长按拖动更多系统到此处", menuId = null))
        }
        // Items whose show is null or false go to the bottom list, which gets a placeholder only
        // when it is empty.
        adapter.bottomData = data.filter { it.show != true }.sortedBy { it.sort }.toMutableList().apply {
            if (isEmpty()) add(HomeOperate("长按拖动更多系统到此处", menuId = null))
        }
        val layoutManager = GridLayoutManager(mContext, 3)
        // Hint rows span all three columns, while items take one cell each.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (adapter.getItemViewType(position) == adapter.ITEM_TYPE_HINT) 3 else 1
        }
        mRecyclerOperate.layoutManager = layoutManager
        mRecyclerOperate.adapter = adapter
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            // Only item rows can be dragged, in all four directions; the swipe flags are 0.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
                if (viewHolder is ControlOperateAdapter.ViewHolder) makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
                ) else 0

            // 提示行不是拖放目标
            override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
                target is ControlOperateAdapter.ViewHolder

            // The adapter's return value decides whether the move is accepted.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
                adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) =
                adapter.onItemDismiss(viewHolder.adapterPosition)

            // Dragging starts on a long press, matching the hint text.
            override fun isLongPressDragEnabled(): Boolean = true
        }).attachToRecyclerView(mRecyclerOperate)
        // 从“更多”按钮中心展开
        val x = intent.getIntExtra("x", 0)
        // Missing extras make the reveal start at the top-left corner (0,0).
        val y = intent.getIntExtra("y", 0)
        // post waits until layout has given the view its size, and the attach check keeps the
        // reveal off a detached view, which the framework rejects.
        mLLControlOperate.post {
            // The end radius is the view's diagonal, so the circle covers the view from any start
            // point inside it; for example, 1080×1920 gives about 2203.
            if (mLLControlOperate.isAttachedToWindow) ViewAnimationUtils.createCircularReveal(
                mLLControlOperate, x, y, 0f,
                hypot(mLLControlOperate.width.toDouble(), mLLControlOperate.height.toDouble()).toFloat()
            ).start()
        }
    }

    override fun initListener() {
        mTitleBar.addRightTextButton("保存", R.id.mRight).clickWithTrigger {
            // 上方为展示项，下方为隐藏项，sort 按当前顺序从 1 起编号；占位项不提交
            val menus = (adapter.topData.orEmpty().map { it to true } + adapter.bottomData.orEmpty().map { it to false })
                .filter { it.first.menuId != null }
                .mapIndexed { index, (operate, show) -> hashMapOf("menuId" to operate.menuId, "show" to show, "sort" to index + 1) }
            // Example: top [A, placeholder] and bottom [B] send A with show true and sort 1, then
            // B with show false and sort 2.
            mPresenter.notifyHomeOperate(hashMapOf<String, Any>("menus" to menus))
        }
    }

    override fun onSuccess(any: Any) {
        // Whatever the presenter returns is toasted before the screen closes.
        toast(any.toString())
        finish()
    }
}
