/*
 * Displays light devices in a RecyclerView, with one placeholder row when the list is null or
 * empty. Each device row shows its collect icon, name, online state and a switch. Flipping the
 * switch puts it back at once and opens a confirmation dialog. On confirm, operate fills one
 * shared request map from the device's params that match the requested direction. It then passes
 * that map to onCheckedChangeListener.
 */
package com.quanebex.entrancelib.mvp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rensatra.baselib.ext.clickWithTrigger
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.utils.LogUtils
import com.quanebex.baselib.utils.TimeUtils
import com.quanebex.baselib.widget.alertView.AlertView
import com.quanebex.baselib.widget.alertView.OnItemClickListener
import com.quanebex.entrancelib.R
import com.kyleduo.switchbutton.SwitchButton

class LightMineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read on every count, type and bind call; null or empty turns the whole list into a single
     * placeholder row.
     */
    var data: List<LightDevice>? = null
    /**
     * Receives the shared request map, the row position and the requested state after
     * confirmation; the same map is cleared on the next confirmation, so a listener that keeps it
     * must copy it.
     */
    var onCheckedChangeListener: ((request: HashMap<String, Any>, position: Int, open: Boolean) -> Unit)? =
        null
    /**
     * Called with the row's device when its collect area is clicked; the icon only reflects a
     * change on the next bind.
     */
    var onCollectListener: ((LightDevice) -> Unit)? = null
    /**
     * Text shown in the placeholder row.
     */
    var hint = "当前还没有收藏照明哦~"
    /**
     * One instance reused for every operation rather than a new map per call.
     */
    private val request = HashMap<String, Any>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // -1 comes from getItemViewType when data is null or empty.
        return if (viewType == -1) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
            EmptyViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.entrance_item_light_mine, parent, false)
            ViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // Never returns 0: three devices give 3, and null or empty gives 1 for the placeholder.
        return data?.takeIf { it.isNotEmpty() }?.size ?: 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LightMineAdapter.EmptyViewHolder -> {
                // The placeholder layout carries a button and an image; this list hides the button
                // and uses a light-specific icon.
                holder.mBtnAddVideo.visibility = View.GONE
                holder.mIvVideo.setImageResource(R.drawable.icon_light_empty)
                holder.mTvHint.text = hint
            }
            is LightMineAdapter.ViewHolder -> {
                // Stops binding if data was cleared after the view type was chosen.
                val data = this.data ?: return
                val lightDevice = data[position]
                if (lightDevice.isCollect) {
                    holder.mIvLightCollect.setImageResource(R.drawable.icon_collected)
                } else {
                    holder.mIvLightCollect.setImageResource(R.drawable.icon_uncollected)
                }
                holder.mFLLightCollect.clickWithTrigger {
                    onCollectListener?.invoke(lightDevice)
                }

                holder.mTvLightName.text = lightDevice.pointPositionName ?: "暂无"
                // Any non-empty value other than "0" counts as online, so "1" and "2" both show
                // online.
                if (!lightDevice.onlineState.isNullOrEmpty() && lightDevice.onlineState != "0") {
                    holder.mViewState.isSelected = true
                    holder.mTvLightState.text = "在线"
                } else {
                    holder.mViewState.isSelected = false
                    holder.mTvLightState.text = "离线"
                }

                // While isChange is false, isSelect is rederived from switchState by the same
                // non-empty, not-"0" rule; once it is true, the stored isSelect is kept.
                if (!lightDevice.isChange) {
                    lightDevice.isSelect = lightDevice.switchState.isNullOrEmpty().not() &&
                            lightDevice.switchState != "0"
                }


                // Sets the state without firing the listener, so binding never opens the dialog.
                holder.mSwitchLight.setCheckedNoEvent(lightDevice.isSelect)
                LogUtils.e(lightDevice.isSelect)

                // Without params there is nothing to build a request from, so the switch is
                // hidden.
                if (lightDevice.params.isNullOrEmpty()) {
                    holder.mSwitchLight.visibility = View.GONE
                } else {
                    holder.mSwitchLight.visibility = View.VISIBLE
                    // Replaced on every bind so the captured device and position belong to the row
                    // now shown.
                    holder.mSwitchLight.setOnCheckedChangeListener { _, isChecked ->
                        // Keep the previous state until the user confirms the operation
                        holder.mSwitchLight.setCheckedNoEvent(!isChecked)
                        // isChecked is the state the user asked for, and it is applied only if
                        // they confirm.
                        showOperateHint(lightDevice, holder.itemView.context, isChecked, position)
                    }
                }
            }
        }
    }

    private fun showOperateHint(
        lightDevice: LightDevice,
        context: Context,
        isChecked: Boolean,
        position: Int
    ) {
        // Not cancelable and back is disabled, so only the two buttons close it; cancelling leaves
        // the reverted switch unchanged.
        AlertView(
            null,
            "确认操作--" + lightDevice.pointPositionName,
            "取消",
            arrayOf("确认"),
            null,
            context,
            AlertView.Style.Alert,
            object : OnItemClickListener {
                // Index 0 is the single confirm button.
                override fun onItemClick(alertView: Any?, index: Int) {
                    if (index == 0) {
                        operate(lightDevice, isChecked, position)
                    }
                }
            }).setCancelable(false).setBackEnable(false).show()
    }

    private fun operate(lightDevice: LightDevice, isOpen: Boolean, position: Int) {
        request.clear()
        // Copies fields from every param whose name contains 开 when opening or 关 when closing; if
        // several match, later ones overwrite earlier keys.
        lightDevice.params?.forEach {
            if (it.name?.contains("开") == true && isOpen) {
                it.lcode?.let { request["code"] = it }
                it.deviceCode?.let { request["deviceCode"] = it }
                it.infoCode?.let { request["infoCode"] = it }
                it.localeDeviceAttr?.let { request["localeDeviceAttr"] = it }
                it.pointId?.let { request["pointId"] = it }
                lightDevice.pointDeviceId?.let { request["pointDeviceId"] = it }
                it.pointInfoId?.let { request["pointInfoId"] = it }
                // Falls back to "1" when the param has no code.
                request["param"] = it.code ?: "1"
                request["openOrClose"] = "1"
            }
            if (it.name?.contains("关") == true && !isOpen) {
                it.lcode?.let { request["code"] = it }
                it.deviceCode?.let { request["deviceCode"] = it }
                lightDevice.pointDeviceId?.let { request["pointDeviceId"] = it }
                it.infoCode?.let { request["infoCode"] = it }
                it.localeDeviceAttr?.let { request["localeDeviceAttr"] = it }
                it.pointId?.let { request["pointId"] = it }
                it.pointInfoId?.let { request["pointInfoId"] = it }
                // Falls back to "0" when the param has no code.
                request["param"] = it.code ?: "0"
                request["openOrClose"] = "0"
            }
        }
        // Added on every call, so if no param matched, the map holds only flag and time.
        request["flag"] = 1
        request["time"] = TimeUtils.getCurTimeMills()
        onCheckedChangeListener?.invoke(request, position, isOpen)
    }

    override fun getItemViewType(position: Int): Int {
        // All non-empty data uses type 0.
        return if (data.isNullOrEmpty()) -1 else 0
    }

    /**
     * Looks up the device row's views once per inflated view.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mIvLightCollect: ImageView = itemView.findViewById(R.id.mIvLightCollect)
        val mTvLightName: TextView = itemView.findViewById(R.id.mTvLightName)
        val mTvLightState: TextView = itemView.findViewById(R.id.mTvLightState)
        val mFLLightCollect: FrameLayout = itemView.findViewById(R.id.mFLLightCollect)
        val mViewState: View = itemView.findViewById(R.id.mViewState)
        val mSwitchLight: SwitchButton = itemView.findViewById(R.id.mSwitchLight)
    }

    /**
     * Views of the shared placeholder layout.
     */
    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mBtnAddVideo: Button = itemView.findViewById(R.id.mBtnAddVideo)
        val mTvHint: TextView = itemView.findViewById(R.id.mTvHint)
        val mIvVideo: ImageView = itemView.findViewById(R.id.mIvVideo)
    }
}
