/*
 * Fetches app update info through the main service and hands the result to the attached view, and
 * also compares dotted version strings. getUpdateInfo shows the view's dialog first, then the
 * observer parses the body; a failed result and a request error both reach onError with the same
 * fixed text.
 */
package com.quanebex.mainlib.mvp.presenter

import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.rensatra.usercenter.data.protocol.AppUpdateInfo
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.mainlib.data.impl.MainServiceImpl
import okhttp3.ResponseBody

/**
 * Info Presenter
 */
class AboutUsPresenter : BasePresenter<BaseView>() {
    private val service = MainServiceImpl()

    fun getUpdateInfo(data: RequestData) {
        mView.showDialog()
        service.getUpdateInfo(data).execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                var str = t.string()
                // If parsing yields null, the let block is skipped and neither view callback runs
                // from here.
                JsonUtils.json2NormalObject(str, AppUpdateInfo::class.java)?.let {
                    if (it.success && it.obj != null) {
                        mView.onSuccess(it.obj)
                    } else {
                        mView.onError("当前已是最新版本")
                    }
                }

            }
            override fun onError(e: Throwable) {
                super.onError(e)
                mView.onError("当前已是最新版本")
            }
        }, mProvider)
    }
    fun isUpdate(localVersionName: String, webVersionName: String): Boolean {
        if (!webVersionName.contains(".")) {
            return false
        }
        var isUpdate = false
        var arrLocalVNs = localVersionName.split(".")
        var arrWebVNs = webVersionName.split(".")
        // Versions with different part counts, e.g. "1.2" against "1.2.1", return false; every
        // part must parse as an Int.
        if(arrWebVNs.isNotEmpty() && arrWebVNs.size == arrLocalVNs.size){
            arrWebVNs.forEachIndexed { webIndex, webPart ->
                arrLocalVNs.forEachIndexed { localIndex, localPart ->
                    if(webIndex == localIndex){
                        // Only equal indices are compared, so the first differing part decides:
                        // local "1.2.3" against web "1.3.0" returns true at index 1, and equal
                        // versions fall through to false.
                        if(webPart.toInt() > localPart.toInt()){
                            isUpdate = true
                            return isUpdate
                        }else if(webPart.toInt() < localPart.toInt()){
                            isUpdate = false
                            return isUpdate
                        }

                    }
                }
            }
        }
        return isUpdate
    }

}
