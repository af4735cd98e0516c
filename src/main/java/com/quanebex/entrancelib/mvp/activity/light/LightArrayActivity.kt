/*
 * Creates a new light group or edits an existing one. A "group" extra switches the screen to edit
 * mode and fills in the name and device list; without it the screen starts empty. The add button
 * opens DoorSelectActivity with the current list, and a result with request code 1621 replaces the
 * list, while the adapter's delete callback removes single items. The confirm button checks the
 * name and the list and sends them to LightArrayPresenter. onSuccess then broadcasts on
 * LiveEventBus and closes the screen.
 */
package com.quanebex.entrancelib.mvp.activity.light

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import com.rensatra.baselib.ext.clickWithTrigger
import com.rensatra.baselib.ext.textLength
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.baselib.utils.LogUtils
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Group
import com.quanebex.entrancelib.data.domain.SelectDTO
import com.quanebex.entrancelib.mvp.activity.entrance.DoorSelectActivity
import com.quanebex.entrancelib.mvp.adapter.LightArrayAdapter
import com.quanebex.entrancelib.mvp.presenter.LightArrayPresenter
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.android.synthetic.main.entrance_activity_light_array.*

/**
 * 创建分组 编辑分组
 */
class LightArrayActivity : BaseMVPActivity<LightArrayPresenter>(), BaseView {

    private var group: Group? = null
    private val adapter = LightArrayAdapter()
    // Holds the devices to submit. After edit-mode setup or a selection result it is the same list
    // object as adapter.data, so deletions through the adapter also shrink it. Before either of
    // those it is null.
    private var datas: List<SelectDTO>? = null

    companion object {
        /**
         * 入口
         */
        fun launch(context: Context, group: Group?) {
            val intent = Intent(context, LightArrayActivity::class.java)
            group?.let {
                intent.putExtra("group", it)
            }

            context.startActivity(intent)
        }

    }

    override fun initView() {
        mRecyclerLightArray.adapter = adapter
        mRecyclerLightArray.layoutManager = GridLayoutManager(mContext, 2)
        mTvNameLength.textLength(mEtArrayName)
        group = intent.getParcelableExtra<Group>("group")
        group?.let {
            initTitleBar(mTitleBar, "编辑分组")
            mEtArrayName.setText(group!!.groupName)
            datas = mutableListOf<SelectDTO>()
            // Each group entry becomes a SelectDTO built from its pointDeviceId and
            // pointPositionName.
            group!!.getObject()?.forEach {
                (datas as MutableList).add(SelectDTO(it.pointDeviceId, it.pointPositionName, null, true, "1"))
            }
            LogUtils.e(datas?.size)
            adapter.data = datas
            adapter.notifyDataSetChanged()
        } ?: run {

            initTitleBar(mTitleBar, "创建分组")
        }
    }

    override fun initLayout(): Int {
        return R.layout.entrance_activity_light_array
    }

    override fun initListener() {
        mFLAdd.clickWithTrigger {
            DoorSelectActivity.launch(mContext, "1", adapter.data as ArrayList<SelectDTO>)
        }

        mBtnSure.clickWithTrigger {
            val name = mEtArrayName.text.toString()
            if (name.isBlank()) {
                toast("请输入正确的组名")
                return@clickWithTrigger
            }
            // Rejects a list that is null or that deletions have emptied.
            if (datas.isNullOrEmpty()) {
                toast("请选择设备")
                return@clickWithTrigger
            }
            mPresenter.createGroup(hashMapOf<String, Any>().apply {
                group?.let {
                    // groupId is sent only when editing. The flag group != null tells the
                    // presenter which case applies.
                    put("groupId", it.groupId!!)
                }
                put("groupName", name)
                put("systemCode", "ILS")
                put("pointDeviceIds", datas!!.map { it.id }.toTypedArray())

            }, group!=null)
        }

        adapter.setOnDelListener { position, select ->
            adapter.data?.remove(select)
            adapter.notifyItemRemoved(position)
            // Rebinds the items after the removed one so they pick up their new positions. For
            // example, removing position 1 of 5 leaves 4 items and rebinds 3 of them, starting at
            // position 1.
            if (position != adapter.data!!.size) {
                adapter.notifyItemRangeChanged(position, adapter.data!!.size - position)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (1621 == requestCode) {
            data?.let {
                // A result without a "data" extra sets datas to null, so confirming afterwards
                // asks the user to choose devices.
                datas = data.getParcelableArrayListExtra<SelectDTO>("data")
                adapter.data = datas
                adapter.notifyDataSetChanged()
            }
        }


    }

    override fun initPresenterAndView() {
        mPresenter = LightArrayPresenter()
        mPresenter.attachView(this)
    }

    override fun onSuccess(any: Any) {
        // Posts 1 on "BUS_LIGHT_ARRAY" to notify listeners. It then shows the edit or the create
        // message, chosen by the Boolean result, before finishing.
        LiveEventBus.get<Int>("BUS_LIGHT_ARRAY").post(1)
        (any as Boolean).let {
            if (it) {
                toast("编辑成功")
            } else {
                toast("新建成功")
            }
        }

        finish()
    }
}
