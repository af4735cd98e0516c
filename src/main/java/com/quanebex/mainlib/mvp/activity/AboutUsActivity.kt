/*
 * Shows the about screen with the app name and version. It checks for a newer release and offers
 * to dial the service number. A tap on the update row sends a fixed request through
 * AboutUsPresenter, and the result comes back in onSuccess. There the version is compared, and
 * either a download dialog or a toast follows. The download itself is handed to
 * AppDownloadManager, which also follows the activity's resume and pause.
 */
package com.quanebex.mainlib.mvp.activity

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View

import com.rensatra.baselib.widget.dialog.alert.NormalDialog
import com.rensatra.baselib.widget.dialog.alert.OnNegativeClickListener
import com.rensatra.baselib.widget.dialog.alert.OnPositiveClickListener
import com.rensatra.usercenter.data.protocol.AppUpdateInfo
import com.quanebex.baselib.appUpdate.AppDownloadManager
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.baselib.utils.AppUtils
import com.quanebex.baselib.utils.ResourceUtils
import com.quanebex.baselib.widget.alertView.AlertView
import com.quanebex.baselib.widget.alertView.OnItemClickListener
import com.quanebex.mainlib.R
import com.quanebex.mainlib.mvp.presenter.AboutUsPresenter
import kotlinx.android.synthetic.main.main_activity_about_us.*

class AboutUsActivity : BaseMVPActivity<AboutUsPresenter>(), BaseView {


    // Created in initView. The positive dialog button dereferences it with !!, so initView must
    // run before any update result arrives.
    private var appDownloadManager: AppDownloadManager? = null

    override fun initView() {
        initTitleBar(mTitleBar,"关于我们")
        mTvUserName.setText(ResourceUtils.getString(R.string.app_name)+" \n"+ AppUtils.getAppVersionName())
        appDownloadManager = AppDownloadManager(mContext)
    }

    override fun initListener() {
        // Every check sends the same softCode, type and platform values, so the result depends
        // only on what the server holds.
        mMVUpdate.setOnClickListener {
            val map = HashMap<String, Any>()
            map["softCode"] = "wlwApp"
            map["type"] = "1"
            map["platform"] = "2"
            mPresenter.getUpdateInfo(RequestData(map))
        }

        mMVService.setOnClickListener {
            // The action sheet's single item is the text of the row itself. Position 0 is that
            // number, and ACTION_DIAL opens the dialer with it filled in rather than placing the
            // call.
            AlertView(null, null, "取消", null, arrayOf<String>(mMVService.rightTextView.text.toString()), mContext, AlertView.Style.ActionSheet, OnItemClickListener { _, position ->
                if (position == 0) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_DIAL
                    intent.data = Uri.parse("tel:" + mMVService.rightTextView.text.toString())
                    startActivity(intent)
                }
            }).setCancelable(true).show()
        }
    }

    override fun initLayout(): Int {
        return R.layout.main_activity_about_us
    }

    override fun initPresenterAndView() {
        mPresenter = AboutUsPresenter()
        mPresenter.attachView(this)
    }

    // Assumes the presenter delivers an AppUpdateInfo, since the cast throws otherwise.
    override fun onSuccess(any: Any) {
        val info = any as AppUpdateInfo
        // update app
        if (mPresenter.isUpdate(AppUtils.getAppVersionName(), info.version)) {
            showDownloadDialog(info)
        } else {
            toast("当前已是最新版本")
        }
    }

    // forceUpdate controls how the dialog can be dismissed. "1" makes it non-cancelable and shows
    // no negative button, so only "download" closes it. "2" and "3" allow cancel and add a cancel
    // button. Any other value is cancelable but has no cancel button.
    private fun showDownloadDialog(info: AppUpdateInfo) {
        NormalDialog.Builder(mContext)
                .setTitle("发现新版本" + info.version)
                .setMessage("${info.remark ?: "暂无版本介绍"}")
                .setCancelable(info.forceUpdate != "1")
                .setPositiveText("下载并更新")
                .setNegativeText(if (info.forceUpdate == "3" || info.forceUpdate == "2") getString(R.string.cancel) else null)
                .setOnNegativeClickListener(object : OnNegativeClickListener {
                    override fun onClick(dialog: NormalDialog, view: View) {
                        dialog.dismiss()
                    }
                })
                .setOnPositiveClickListener(object : OnPositiveClickListener {
                    override fun onClick(dialog: NormalDialog, view: View) {
                        dialog.dismiss()
                        // A missing fileName closes the dialog without downloading.
                        if (TextUtils.isEmpty(info.fileName)) {
                            return
                        }
                        appDownloadManager!!.downloadApk(BaseUrls.base_url.substring(0, BaseUrls.base_url.length - 1) + info.fileName, AppUtils.getAppName(), "${info.remark}", info.md5, info.softwareSize);
                    }
                })
                .show()
    }


    // The download manager is paused and resumed along with the activity. Safe calls skip it if it
    // does not exist yet.
    override fun onResume() {
        super.onResume()
        appDownloadManager?.resume()
    }

    override fun onPause() {
        super.onPause()
        appDownloadManager?.onPause()
    }


    fun isUpdate(localVersionCode: Int, webVersionCode: Int): Boolean {
        return if (localVersionCode < webVersionCode) {
            //需要更新
            true
        } else {
            //无需更新
            false
        }
    }

}
