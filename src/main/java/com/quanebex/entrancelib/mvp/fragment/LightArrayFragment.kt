/*
 * Shows the group list and sends every change through LightArrayPresenter, whose answers come back
 * to onSuccess or onError. A list answer replaces the adapter data. Any String answer is toasted
 * and triggers a full reload. Adding and editing open LightArrayActivity, and the list is
 * refreshed by the bus event rather than when that screen returns. The first load runs through
 * autoRefresh, so the refresh listener has to be set before it.
 */
package com.quanebex.entrancelib.mvp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.rensatra.baselib.ext.clickWithTrigger
import com.rensatra.baselib.ui.base.BaseMvpFragment
import com.quanebex.baselib.widget.alertView.AlertView
import com.quanebex.baselib.widget.alertView.OnItemClickListener
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Group
import com.quanebex.entrancelib.mvp.activity.light.LightArrayActivity
import com.quanebex.entrancelib.mvp.adapter.LightGroupAdapter
import com.quanebex.entrancelib.mvp.presenter.LightArrayPresenter
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.entrance_fragment_light_array.*

/**
 * 分组: lists getAllGroup's groups; each is switched on or off, edited or deleted, and new ones are
 * created. Reloads when LightArrayActivity saves a group (BUS_LIGHT_ARRAY).
 */
class LightArrayFragment : BaseMvpFragment<LightArrayPresenter>() {

    // Created once per fragment; onViewCreated binds it to the new RecyclerView and sets its
    // listeners each time the view is made.
    private val adapter = LightGroupAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.entrance_fragment_light_array, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerArray.layoutManager = LinearLayoutManager(context)
        mRecyclerArray.adapter = adapter
        mSmartRefreshArray.setEnableLoadMore(false)
        // Both a pull and the autoRefresh at the end of onViewCreated reach getAllGroup here;
        // onSuccess or onError ends the refresh animation.
        mSmartRefreshArray.setOnRefreshListener { mPresenter.getAllGroup() }
        mBtnAddArray.clickWithTrigger { LightArrayActivity.launch(requireContext(), null) }
        // A group with a null groupId sends nothing to the presenter.
        adapter.onOpenListener = { group, open -> group.groupId?.let { mPresenter.openGroup(it, open) } }
        adapter.onEditListener = { group -> LightArrayActivity.launch(requireContext(), group) }
        adapter.onDelListener = { group -> confirmDelete(group) }
        // The posted Int is ignored, so any post on this key reloads the list; the owner is the
        // fragment, not the view lifecycle.
        LiveEventBus.get("BUS_LIGHT_ARRAY", Int::class.java)
            .observe(this, object : Observer<Int> {
                override fun onChanged(integer: Int?) {
                    mPresenter.getAllGroup()
                }
            })
        // Placed after setOnRefreshListener because autoRefresh runs the first load through that
        // listener.
        mSmartRefreshArray.autoRefresh()
    }

    private fun confirmDelete(group: Group) {
        val groupId = group.groupId ?: return
        // delGroup runs only for index 0, the position of 删除 in the one-element button array; a
        // group without groupId never reaches the dialog.
        AlertView(
            null, "确认删除分组--${group.groupName ?: ""}",
            "取消", arrayOf("删除"),
            null, requireContext(),
            AlertView.Style.Alert,
            OnItemClickListener { _, index ->
                if (index == 0) mPresenter.delGroup(groupId)
            })
            .setCancelable(false)
            .setBackEnable(false)
            .show()
    }

    override fun initPresenterAndView() {
        mPresenter = LightArrayPresenter()
        mPresenter.attachView(this)
    }

    override fun onError(text: String) {
        super.onError(text)
        // The ?. skips this when the view, and with it the refresh layout, is no longer there.
        mSmartRefreshArray?.finishRefresh()
    }

    override fun onSuccess(any: Any) {
        if (any is String) {
            // A switch or a delete went through.
            toast(any)
            // The whole list is fetched again instead of patching one row; that answer then lands
            // in the else branch.
            mPresenter.getAllGroup()
        } else {
            mSmartRefreshArray.finishRefresh()
            // Every non-String answer is treated as the group list, so the presenter must send a
            // List<Group> here.
            @Suppress("UNCHECKED_CAST")
            adapter.data = any as List<Group>
            adapter.notifyDataSetChanged()
        }
    }
}
