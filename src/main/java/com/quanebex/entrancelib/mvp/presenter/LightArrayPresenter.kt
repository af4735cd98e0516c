/*
 * Manages light groups: it loads areas and groups, creates or edits a group, switches a group on
 * or off and deletes one, all through WorkServiceImpl and a BaseView. Each call parses the
 * ResponseBody with JsonUtils and sends either a success value or the server message to the view.
 * What reaches onSuccess differs per call (an Area list, a Group list, the isEdit flag or a fixed
 * text), so the view has to tell results apart by their type or by which call it made. openGroup
 * and delGroup show a dialog first and share the simple helper for their plain success-or-message
 * responses.
 */
package com.quanebex.entrancelib.mvp.presenter

import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.baselib.utils.LogUtils
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.entrancelib.data.domain.Group
import com.quanebex.entrancelib.data.impl.WorkServiceImpl
import io.reactivex.Observable
import okhttp3.ResponseBody

class LightArrayPresenter : BasePresenter<BaseView>() {

    val service = WorkServiceImpl()

    fun getSystemArea() {
        // The area query uses the fixed "ILS" argument; the parsed Area list goes to onSuccess
        // even when it is empty.
        service.getSystemArea("ILS").execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val result = JsonUtils.json2List(t.string(), Area::class.java)
                result?.let {
                    if (it.success && it.obj != null) {
                        mView.onSuccess(it.obj)
                    } else {
                        mView.onError(it.message.message)
                    }
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        }, mProvider)
    }


    /**
     * isEdit does not change the request; it is only echoed back to onSuccess as a Boolean.
     */
    fun createGroup(data: HashMap<String, Any>, isEdit: Boolean) {
        service.createGroup(data).execute(object : BaseObserver<ResponseBody>(mView) {

            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val result = JsonUtils.json2SimpleObject(t.string())
                result?.let {
                    if (it.success) {
                        mView.onSuccess(isEdit)
                    } else {
                        mView.onError(it.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // The failure is logged; apart from super.onError, no view method is called.
                LogUtils.e(e)
            }
        }, mProvider)
    }

    /**
     * 全部分组: the view gets the (possibly empty) list of groups.
     */
    fun getAllGroup() {
        service.getAllGroup().execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val result = JsonUtils.json2List(t.string(), Group::class.java)
                result?.let {
                    if (it.success) {
                        // A success with a null obj becomes an empty list, so the view receives a
                        // list rather than null.
                        mView.onSuccess(it.obj ?: listOf<Group>())
                    } else {
                        mView.onError(it.message.message)
                    }
                }
            }
        }, mProvider)
    }

    /**
     * 分组开关: openOrClose "1" switches every light of the group on, "0" off.
     */
    fun openGroup(groupId: String, open: Boolean) {
        mView.showDialog()
        // Unlike createGroup, which passes its raw HashMap, this payload is wrapped in
        // RequestData.
        val data = hashMapOf<String, Any?>("groupId" to groupId, "openOrClose" to if (open) "1" else "0")
        // The success text depends on open, so switching on and switching off give the view
        // different strings.
        simple(service.openGroup(RequestData(data)), if (open) "已开启" else "已关闭")
    }

    fun delGroup(groupId: String) {
        // The dialog is shown before the request starts; simple then handles the response.
        mView.showDialog()
        simple(service.delGroup(groupId), "删除成功")
    }

    /**
     * Shared handler for responses that carry only a success flag and a message: success sends the
     * given text to onSuccess, failure sends the server message to onError, and a null parse
     * result calls no view method.
     */
    private fun simple(observable: Observable<ResponseBody>, success: String) {
        observable.execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val result = JsonUtils.json2SimpleObject(t.string())
                result?.let {
                    if (it.success) {
                        mView.onSuccess(success)
                    } else {
                        mView.onError(it.message.message)
                    }
                }
            }
        }, mProvider)
    }
}
