/*
 * Settings screen that shows the app name and version and the current cache size, and offers cache
 * clearing, password change, the agreement list and logout. initListener wires each row. Clearing
 * and logout each open an AlertView whose cancel and back dismissal are disabled, and they act
 * only on position 0, the single "是" button. Logout clears local login data, asks ARouter for the
 * login route and then finishes all activities. The presenter is created and attached in
 * initPresenterAndView, and onSuccess ignores every result.
 */
package com.quanebex.mainlib.mvp.main

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.alibaba.android.arouter.launcher.ARouter
import com.quanebex.baselib.dao.AppDataBase
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.baselib.utils.ActivityUtils
import com.quanebex.baselib.utils.DataCleanManager
import com.quanebex.baselib.utils.ResourceUtils
import com.quanebex.baselib.utils.SPUtils
import com.quanebex.baselib.widget.alertView.AlertView
import com.quanebex.baselib.widget.alertView.OnItemClickListener
import com.quanebex.clpc.MVP.main.presenter.MySettingPresenter
import com.quanebex.mainlib.R
import com.quanebex.mainlib.mvp.activity.AgreementListActivity
import kotlinx.android.synthetic.main.main_activity_my_setting.*

class MySettingActivity : BaseMVPActivity<MySettingPresenter>() ,BaseView{

    override fun initView() {
        // getVersionName can return null, and string concatenation then shows it as "null".
        mTvAppNameVersion.text = ResourceUtils.getString(R.string.app_name) + " \n" + getVersionName()
        initTitleBar(mTitleBar,"设置")
        // The cache size is read once when the view is set up, and it is read again only after a
        // clear.
        mMVClearCache.setRightText(DataCleanManager.getTotalCacheSize(mContext))
    }

    override fun initListener() {
        mMVClearCache.setOnClickListener {
            val alertView = AlertView("清除缓存", "是否清除缓存", "否",
                arrayOf("是"), null,
                this, AlertView.Style.Alert, OnItemClickListener {
                        _, position ->
                    if(position == 0){
                        DataCleanManager.clearAllCache(mContext)
                        // The size is read again after clearing so the row shows what remains.
                        mMVClearCache.setRightText(DataCleanManager.getTotalCacheSize(mContext))
                    }
                })
            alertView.setCancelable(false).setBackEnable(false).show()
        }
        mMVPasswordChange.setOnClickListener{
            SettingPasswordActivity.launch(mContext, "2")
        }
        mBtnLoginOff.setOnClickListener{
            val alertView = AlertView("退出登录", "是否退出登录", "否",
                arrayOf("是"), null,
                this, AlertView.Style.Alert, OnItemClickListener {
                        _, position ->
                    if(position == 0){
                        // Local data is removed before the login screen is requested and before
                        // the activities are finished.
                        deleteDatas()
                        ARouter.getInstance().build("/userCenter/login").withTransition(
                            com.quanebex.baselib.R.anim.slide_in_right,
                            com.quanebex.baselib.R.anim.slide_in_left).navigation()
                        ActivityUtils.finishAllActivities()
                    }
                })
            alertView.setCancelable(false).setBackEnable(false).show()
        }
        mMVAgreementList.setOnClickListener{
            val intent = Intent(mContext, AgreementListActivity::class.java)
            startActivity(intent)
        }
    }
    // Deletes every row of the permission table, then stores false under "isLogin" and an empty
    // string under "userInfo" in SPUtils, all on the calling thread.
    fun deleteDatas(){
        val dao = AppDataBase.getInstance(mContext).permissionDao()
        dao.deleteAll()
        SPUtils.getInstance().put("isLogin", false)
        SPUtils.getInstance().put("userInfo", "")
    }
    override fun onSuccess(any: Any) = Unit
    override fun initLayout(): Int = R.layout.main_activity_my_setting
    override fun initPresenterAndView() {
        mPresenter = MySettingPresenter()
        mPresenter.attachView(this)
    }
    // Looks up this package's own PackageInfo and returns its versionName. If
    // NameNotFoundException is thrown, the stack trace is printed and the result is null.
    fun getVersionName(): String? {
        val packageManager = getPackageManager()
        var packInfo: PackageInfo? = null
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return packInfo?.versionName
    }
}
