/*
 * Sends home-operation and open-code requests through the main service, reports parsed results to
 * the attached view, and builds a highlighted hint text. Each request passes its observer together
 * with mProvider; a successful JSON result goes to the view's onSuccess, otherwise onError gets
 * the server's nested message text. Neither request shows a dialog first.
 */
package com.quanebex.mainlib.mvp.presenter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.data.domain.Entrance
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.baselib.utils.ResourceUtils
import com.quanebex.mainlib.R
import com.quanebex.mainlib.data.impl.MainServiceImpl
import okhttp3.ResponseBody

/**
 * Control Operate Presenter
 */
class ControlOperatePresenter : BasePresenter<BaseView>() {

    private val service = MainServiceImpl()

    fun notifyHomeOperate(hash: HashMap<String, Any>) {
        // The caller's map is wrapped in RequestData; on success the view gets a fixed text, not
        // any server data.
        val data = RequestData(hash)
        service.notifyHomeOperate(data).execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val str = t.string()
                // A null parse result skips both view callbacks.
                JsonUtils.json2SimpleObject(str)?.let {json->
                    if (json.success) {
                        mView.onSuccess("操作成功")
                    }else{
                        mView.onError(json.message.message)
                    }
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        }, mProvider)
    }

    fun getOpenCode() {
        service.getOpenCode().execute(
            object : BaseObserver<ResponseBody>(mView) {
                override fun onNext(t: ResponseBody) {
                    super.onNext(t)
                    val str = t.string()
                    // Success needs both the success flag and a non-null obj; the parsed Entrance
                    // object is what onSuccess receives.
                    JsonUtils.json2NormalObject(str, Entrance::class.java)?.let { json ->
                        if (json.success && json.obj != null) {
                            mView.onSuccess(json.obj)
                        }else{
                            mView.onError(json.message.message)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            },
            mProvider
        )
    }
    fun getSpanner(): SpannableString {
        val spannableString = SpannableString("长按卡片到“区块中间”进行排序")
        // Start 6 and exclusive end 10 cover the four characters inside the quote marks, since
        // position 5 holds the opening mark and 10 the closing one, so the marks stay uncoloured.
        spannableString.setSpan(
            ForegroundColorSpan(ResourceUtils.getColor(R.color.colorPrimary)), 6,
            10,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }
}
