/*
 * Shows a list of light devices, one row each, with a favourite icon, the position name, an online
 * or offline label and an on/off switch. Tapping the favourite icon hands the device to
 * onCollectListener. Flipping the switch puts it straight back and shows a confirm dialog. If the
 * dialog's listener gets index 0, operate fills the shared request map from the matching entry in
 * the device's params list and passes it to onCheckedChangeListener with the row position and the
 * requested state.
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
import com.quanebex.baselib.utils.TimeUtils
import com.quanebex.baselib.widget.alertView.AlertView
import com.quanebex.baselib.widget.alertView.OnItemClickListener
import com.quanebex.entrancelib.R
import com.kyleduo.switchbutton.SwitchButton

class LightArrayItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows to show; when null the list has no rows and the binding code does nothing.
     */
    var data: List<LightDevice>? = null
    /**
     * The same map instance is reused for every operation: operate clears and refills it, so a map
     * handed to the listener is emptied and refilled by the next confirmed toggle.
     */
    private val request = HashMap<String, Any>()
    /**
     * Receives the request map, the row position and true for on or false for off, only after the
     * user confirms.
     */
    var onCheckedChangeListener: ((HashMap<String, Any>, Int, Boolean) -> Unit)? = null
    var onCollectListener: ((LightDevice) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A view type of -1 inflates the empty layout; every other type gets a device row.
        return if (viewType == -1) {
            EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false))
        } else {
            ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.entrance_item_light_mine, parent, false))
        }
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        viewHolder.itemView.isSelected = true
        data?.let { list ->
            val device = list[position]
            //是否收藏
            if(device.isCollect){
                viewHolder.mIvLightCollect.setImageResource(R.drawable.icon_collected)
            }else{
                viewHolder.mIvLightCollect.setImageResource(R.drawable.icon_uncollected)
            }
            viewHolder.mFLLightCollect.clickWithTrigger {
                onCollectListener?.invoke(device)
            }
            // 灯位置名称
            viewHolder.mTvLightName.text = device.pointPositionName ?: "暂无"
            // 灯状态
            if (device.onlineState.isNullOrEmpty() || device.onlineState == "0") {
                viewHolder.mViewState.isSelected = false
                viewHolder.mTvLightState.text = "离线"
            } else {
                viewHolder.mViewState.isSelected = true
                viewHolder.mTvLightState.text = "在线"

            }
            // 灯开关
            device.isSelect = !(device.switchState.isNullOrEmpty() || device.switchState == "0")
            // Sets the switch without firing its listener, so a recycled holder does not open a
            // dialog for the item it showed before.
            viewHolder.mSwitchLight.setCheckedNoEvent(device.isSelect)
            // With no params operate could not build a command, so the switch is hidden.
            if (device.params.isNullOrEmpty()) {
                viewHolder.mSwitchLight.visibility = View.GONE
            } else {
                viewHolder.mSwitchLight.visibility = View.VISIBLE
                // Replaces any listener from an earlier binding; device and position are captured
                // from this binding.
                viewHolder.mSwitchLight.setOnCheckedChangeListener { _, isChecked ->
                    // 先恢复开关状态，待用户确认后再操作
                    viewHolder.mSwitchLight.setCheckedNoEvent(!isChecked)
                    showOperateHint(device, holder.itemView.context, isChecked, position)
                }
            }
        }
    }

    /**
     * Builds a modal dialog titled with the position name that cannot be dismissed by back or an
     * outside tap, so the user must choose cancel or confirm.
     */
    fun showOperateHint(
        lightDevice: LightDevice,
        context: Context,
        isChecked: Boolean,
        position: Int
    ) {
        AlertView(
            null, "确认操作--${lightDevice.pointPositionName}",
            "取消", arrayOf("确认"),
            null, context,
            AlertView.Style.Alert,
            OnItemClickListener { _, index ->
                if (index == 0) {
                    // Only index 0 leads to the operation, which here is the first entry of the
                    // button array.
                    operate(lightDevice, isChecked, position)
                }
            })
            .setCancelable(false)
            .setBackEnable(false)
            .show()
    }



    /**
     * 操作
     * @param lightDevice 灯数据
     * @param isOpen 开灯或者关灯
     * @param position 列表位置
     */
    private fun operate(
        lightDevice: LightDevice,
        isOpen: Boolean,
        position: Int
    ) {
        // Clearing first keeps fields from the previous operation out of this request.
        request.clear()
        // Every param whose name contains the wanted character writes into the same keys, so when
        // several match, the last one's values win. If none match, the map holds only time and
        // flag.
        lightDevice.params?.forEach {
            it.name?.let { nameStr ->
                if (nameStr.contains("开") && isOpen) {
                    it.lcode?.let { code ->
                        request["code"] = code
                    }
                    it.deviceCode?.let { deviceCode ->
                        request["deviceCode"] = deviceCode
                    }
                    it.infoCode?.let { infoCode ->
                        request["infoCode"] = infoCode
                    }
                    it.localeDeviceAttr?.let { localeDeviceAttr ->
                        request["localeDeviceAttr"] = localeDeviceAttr
                    }
                    // When the param has no code, "1" is the value sent for turning on. For
                    // example, a param named "开灯" with a null code and isOpen true gives param "1"
                    // and openOrClose "1". A "关灯" entry in the same list is skipped.
                    request["param"] = it.code ?: "1"
                    it.pointId?.let { pointId ->
                        request["pointId"] = pointId
                    }
                    it.pointInfoId?.let { pointInfoId ->
                        request["pointInfoId"] = pointInfoId
                    }
                    lightDevice.pointDeviceId?.let { pointDeviceId ->
                        request["pointDeviceId"] = pointDeviceId
                    }
                    request["openOrClose"] = "1"
                }
                // Same fields as the on branch, but it matches names containing "关" and runs only
                // when turning off.
                if (nameStr.contains("关") && !isOpen) {
                    it.lcode?.let { lcode ->
                        request["code"] = lcode
                    }
                    it.deviceCode?.let { deviceCode ->
                        request["deviceCode"] = deviceCode
                    }
                    lightDevice.pointDeviceId?.let { pointDeviceId ->
                        request["pointDeviceId"] = pointDeviceId
                    }
                    it.infoCode?.let { infoCode ->
                        request["infoCode"] = infoCode
                    }
                    it.localeDeviceAttr?.let { localeDeviceAttr ->
                        request["localeDeviceAttr"] = localeDeviceAttr
                    }
                    it.pointId?.let { pointId ->
                        request["pointId"] = pointId
                    }
                    it.pointInfoId?.let { pointInfoId ->
                        request["pointInfoId"] = pointInfoId
                    }
                    // When the param has no code, the off command falls back to "0".
                    request["param"] = it.code ?: "0"
                    request["openOrClose"] = "0"
                }
            }
        }
        // Time and flag are added to every request, even one where no param matched.
        request["time"] = TimeUtils.getCurTimeMills()
        request["flag"] = 1
        onCheckedChangeListener?.invoke(request, position, isOpen)

    }

    /**
     * Holder for the empty layout; the adapter only looks up its views and does not bind them.
     */
    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mBtnAddVideo: Button = itemView.findViewById(R.id.mBtnAddVideo)
        val mTvHint: TextView = itemView.findViewById(R.id.mTvHint)
        val mIvVideo: ImageView = itemView.findViewById(R.id.mIvVideo)
    }

    /**
     * Caches the views of a device row so binding does not look them up again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mIvLightCollect: ImageView = itemView.findViewById<ImageView>(R.id.mIvLightCollect)
        val mTvLightName: TextView = itemView.findViewById<TextView>(R.id.mTvLightName)
        val mTvLightState: TextView = itemView.findViewById<TextView>(R.id.mTvLightState)
        val mFLLightCollect = itemView.findViewById<FrameLayout>(R.id.mFLLightCollect)
        val mViewState = itemView.findViewById<View>(R.id.mViewState)
        val mSwitchLight = itemView.findViewById<SwitchButton>(R.id.mSwitchLight)
    }
}
