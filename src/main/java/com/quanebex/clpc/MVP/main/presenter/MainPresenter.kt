/*
 * Runs the main screen's network calls: each method sends a MainServiceImpl request through
 * execute, with a BaseObserver tied to mView and mProvider. The observer reads the ResponseBody as
 * JSON through JsonUtils and reports to MainView. A successful user-info fetch saves data in
 * SPStaticUtils and posts on two LiveEventBus channels. A successful permission fetch stores the
 * "button" children through the Room permission dao. isUpdate is a pure version comparison with no
 * network use.
 */
package com.quanebex.clpc.MVP.main.presenter

import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.rensatra.usercenter.data.protocol.AppUpdateInfo
import com.quanebex.baselib.dao.AppDataBase
import com.quanebex.baselib.data.domain.PermissionDTO
import com.quanebex.baselib.data.domain.User
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.clpc.MVP.main.view.MainView
import com.quanebex.mainlib.data.impl.MainServiceImpl
import com.jeremyliao.liveeventbus.LiveEventBus
import okhttp3.ResponseBody

class MainPresenter : BasePresenter<MainView>() {
    private val service: MainServiceImpl = MainServiceImpl()
    /**
     * A body that JsonUtils cannot parse, returning null, ends with no view callback; a parsed
     * failure passes the server's message to mView.onError.
     */
    fun getUserInfo() {
        execute(
            service.getUserInfo(),
            object : BaseObserver<ResponseBody>(mView) {
                override fun onNext(t: ResponseBody) {
                    super.onNext(t)
                    // string() consumes the body, so it is read once here and the text is reused.
                    val json = t.string()
                    val obj = JsonUtils.json2NormalObject(json, User::class.java)
                    if (obj != null) {
                        if (obj.success && obj.obj != null) {
                            val userInfo = obj.obj
                            // Values are stored before the posts below, so any receiver that reads
                            // SPStaticUtils on either event finds the new phone and userInfo.
                            SPStaticUtils.put("phone",userInfo.account?.phone)
                            SPStaticUtils.put("userInfo",JsonUtils.object2Json(obj.obj))
                            LiveEventBus.get<Int>("BUS_ME_USER").post(1)
                            LiveEventBus.get<Int>("BUS_MAIN_USER").post(1)
                        } else {
                            mView.onError(obj.message.message)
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

    fun getPermissionTree() {
        execute(service.getPermissionTree(), object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val json = t.string()
                // Only top-level entries whose url equals "button" matter: their children are
                // inserted one by one, while those entries themselves and all other entries are
                // not stored. A null list ends with no view call.
                val obj = JsonUtils.json2List(json, PermissionDTO::class.java)
                if (obj != null) {
                    if (obj.success) {
                        val list = obj.obj
                        if (list != null) {
                            // mContext!! throws NullPointerException if the presenter holds no
                            // context when the response arrives.
                            val dao = AppDataBase.getInstance(mContext!!).permissionDao()
                            for (i in list.indices) {
                                if (list[i].url == "button") {
                                    val childList = list[i].children
                                    if (childList != null) {
                                        for (j in childList.indices) {
                                            dao.insertAll(childList[j])
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        mView.onError(obj.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        }, mProvider)
    }

    // Compares dot-separated numeric versions; true when the web version is newer
    fun isUpdate(localVersionName: String, webVersionName: String): Boolean {
        if (!webVersionName.contains(".")) return false;
        var localVersions = localVersionName.split(".")
        var webVersions = webVersionName.split(".")
        // Versions with different part counts are never compared, so "1.2" against "1.2.1" returns
        // false. A part that is not a whole number makes toInt throw NumberFormatException.
        if (webVersions.isNotEmpty() && webVersions.size == localVersions.size) {
            // Only the pair at equal indices is compared, so the first differing part decides:
            // local "1.2.3" and web "1.3.0" agree at index 0, then 3 > 2 at index 1 returns true.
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
        return false
    }

    fun getUpdateInfo(data: RequestData) {
        // The dialog is shown before the request. The view gets onSuccess with the AppUpdateInfo
        // only when success is true and obj is non-null; otherwise it gets the same fixed message
        // used for network errors.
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
}
