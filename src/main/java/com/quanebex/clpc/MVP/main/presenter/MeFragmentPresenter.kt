/*
 * Handles this screen's update check: getUpdateInfo fetches AppUpdateInfo through MainServiceImpl
 * and reports to MeFragmentView. isUpdate compares two dot-separated version strings the same way
 * MainPresenter does.
 */
package com.quanebex.clpc.MVP.main.presenter

import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.rensatra.usercenter.data.protocol.AppUpdateInfo
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.clpc.MVP.main.view.MeFragmentView
import com.quanebex.mainlib.data.impl.MainServiceImpl
import okhttp3.ResponseBody

class MeFragmentPresenter: BasePresenter<MeFragmentView>() {
    private val service: MainServiceImpl = MainServiceImpl()
    /**
     * The dialog is shown first. A parsed response with success and a non-null obj reaches
     * onSuccess, a parsed failure or any network error gets the same fixed message, and an
     * unparseable body gets no callback.
     */
    fun getUpdateInfo(data: RequestData) {
        mView.showDialog()
        execute(
            service.getUpdateInfo(data),
            object : BaseObserver<ResponseBody>(mView) {
                override fun onNext(t: ResponseBody) {
                    val json = t.string()
                    val obj = JsonUtils.json2NormalObject(json, AppUpdateInfo::class.java)
                    if (obj != null) {
                        if (obj.success && obj.obj != null) {
                            mView.onSuccess(obj.obj)
                        } else {
                            mView.onError("当前已是最新版本")
                        }
                    }
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView.onError("当前已是最新版本")
                }

            },
            mProvider
        )
    }

    // Compares dot-separated numeric versions; true when the web version is newer
    fun isUpdate(localVersionName: String, webVersionName: String): Boolean {
        if (!webVersionName.contains(".")) return false;
        var localVersions = localVersionName.split(".")
        var webVersions = webVersionName.split(".")
        // Only versions with equal part counts are compared, pair by pair at matching indices, and
        // the first differing part decides: web "2.0.1" against local "2.0.0" returns true at
        // index 2.
        if (webVersions.isNotEmpty() && webVersions.size == localVersions.size) {
            for ((index, value) in webVersions.withIndex()) {
                for ((index2, value2) in localVersions.withIndex()) {
                    if (index == index2) {
                        if ((value.toInt() > value2.toInt())) {
                            return true
                        } else if (value.toInt() < value2.toInt()) {
                            return false
                        }
                    }
                }
            }
        }
        // Equal versions, differing part counts and a web version without a dot all return false.
        return false
    }
}
