/*
 * Shows the user's profile page: head image, nickname and masked phone from the stored "userInfo"
 * JSON, links to the user info, about and settings screens, and an update check. onViewCreated
 * calls initListener, which creates the download manager, registers the click handlers and
 * observes the "BUS_ME_USER" event. The update click sends a fixed query through mPresenter. The
 * answer comes back in onSuccess, which may open the download dialog, whose positive button starts
 * downloadApk on appDownloadManager. onPause and onResume pass lifecycle changes to that same
 * manager, and onResume and the event observer both rebuild the header from stored preferences.
 */
package com.quanebex.clpc.MVP.main.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer

import com.rensatra.baselib.ext.clickWithTrigger
import com.rensatra.baselib.ext.setHeadImage
import com.rensatra.baselib.helper.StatusBarHelper
import com.rensatra.baselib.ui.base.BaseMvpFragment
import com.rensatra.baselib.widget.dialog.alert.NormalDialog
import com.rensatra.baselib.widget.dialog.alert.OnNegativeClickListener
import com.rensatra.baselib.widget.dialog.alert.OnPositiveClickListener
import com.rensatra.usercenter.data.protocol.AppUpdateInfo
import com.quanebex.baselib.appUpdate.AppDownloadManager
import com.quanebex.baselib.data.domain.User
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.utils.AppUtils
import com.quanebex.baselib.utils.DensityUtils
import com.quanebex.baselib.utils.GsonUtils
import com.quanebex.baselib.utils.RegexUtils
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.clpc.MVP.main.presenter.MeFragmentPresenter
import com.quanebex.clpc.MVP.main.view.MeFragmentView
import com.quanebex.mainlib.R
import com.quanebex.mainlib.mvp.activity.AboutUsActivity
import com.quanebex.mainlib.mvp.activity.UserInfoActivity
import com.quanebex.mainlib.mvp.main.MySettingActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.main_fragment_me.view.*

import java.util.HashMap

class MeFragment : BaseMvpFragment<MeFragmentPresenter>(), MeFragmentView, View.OnClickListener {
    /**
     * Null until initListener runs. onPause and onResume use safe calls, so they do nothing before
     * then, while the download dialog uses it with a non-null assertion.
     */
    private var appDownloadManager: AppDownloadManager? = null

    /**
     * No branch matches any id, so a click routed here has no effect; the handlers registered in
     * initListener do the real work.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }


    /**
     * Attaching this fragment lets the presenter report the update lookup back through onSuccess.
     */
    override fun initPresenterAndView() {
        //创建 presenter
        mPresenter = MeFragmentPresenter()
        //绑定view
        mPresenter.attachView(this)
    }


    /**
     * The argument is cast to AppUpdateInfo without a check, so any other type throws. The
     * installed version name and the server version go to the presenter's isUpdate; false shows a
     * toast instead of the dialog.
     */
    override fun onSuccess(any: Any) {
        val appUpdateInfo = any as AppUpdateInfo
        //判断是否需要更新
        val appVersionName = AppUtils.getAppVersionName()
        if (mPresenter.isUpdate(appVersionName, appUpdateInfo.version)) {
            showDownloadDialog(appUpdateInfo)//更新弹出框
        }else{
            toast("当前已是最新版本")
        }
    }


    /**
     * 弹出下载弹窗
     */
    private fun showDownloadDialog(appUpdateInfo: AppUpdateInfo) {
        // forceUpdate picks the dialog form: "2" or "3" add a cancel button, and any other value
        // leaves the negative text null.
        NormalDialog.Builder(requireContext())
            .setTitle("发现新版本${appUpdateInfo.version}")
            .setMessage(appUpdateInfo.remark ?: "暂无版本介绍")
            .setCancelable(appUpdateInfo.forceUpdate != "1")//1强制更新
            .setPositiveText("下载并更新")
            .setNegativeText(
                if (appUpdateInfo.forceUpdate == "3" || appUpdateInfo.forceUpdate == "2") {
                    getString(R.string.cancel)
                } else null
            )
            .setOnNegativeClickListener(object : OnNegativeClickListener {
                override fun onClick(dialog: NormalDialog, view: View) {
                    dialog.dismiss()
                }
            })
            .setOnPositiveClickListener(object : OnPositiveClickListener {
                override fun onClick(dialog: NormalDialog, view: View) {
                    dialog.dismiss()
                    // The positive button always dismisses first. It downloads only when fileName
                    // is non-empty. The last character of base_url is cut before fileName is
                    // appended, so a base of "abc/" and a fileName of "/x.apk" give "abc/x.apk". A
                    // null remark is passed on as the text "null".
                    if (!appUpdateInfo.fileName.isNullOrEmpty()) {
                        // Set in initListener when the view is created, and this dialog opens
                        // only from the update click registered there, so the manager exists.
                        appDownloadManager!!.downloadApk(
                            "${BaseUrls.base_url.substring(
                                    0, BaseUrls.base_url.length - 1
                                )}${appUpdateInfo.fileName}",
                            AppUtils.getAppName(),
                            appUpdateInfo.remark.toString(), appUpdateInfo.md5, appUpdateInfo.softwareSize
                        )
                    }
                }
            }).show()
    }

    /**
     * Before initListener has run, the manager is null and this forwards nothing.
     */
    override fun onPause() {
        super.onPause()
        appDownloadManager?.onPause()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_fragment_me, container, false)
    }

    /**
     * initListener needs the inflated view and viewLifecycleOwner, so it runs here rather than in
     * onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun changeStatus() {
        StatusBarHelper.translucentOutMeiZuMIUI(activity!!, Color.parseColor("#0984E3"))

        StatusBarHelper.setStatusBarDarkMode(activity!!)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            val statusbarHeight =
                StatusBarHelper.getStatusbarHeight(context!!)
            if (statusbarHeight != 0){
                view!!.mLLWorkFragment.setPadding(
                    0,
                    statusbarHeight,
                    0,
                    0
                )
            }else{
                view!!.mLLWorkFragment.setPadding(
                    0,
                    DensityUtils.dp2px(context, 40f),
                    0,
                    0
                )
            }

        }
    }



    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        // Stored data is loaded only while the name field is still empty, so a header that is
        // already filled is not parsed again on each resume. A missing or empty "userInfo" string
        // returns before appDownloadManager.resume() is reached.
        val userName = view!!.mTvUserName.text
        if (userName.isNullOrEmpty()) {
            //设置数据
            val mUserInfoStr = SPStaticUtils.getString("userInfo") ?: return
            if (mUserInfoStr.isEmpty()) return
            val mUser = GsonUtils.fromJson(mUserInfoStr, User::class.java)
            setUser(mUser)
        }
        appDownloadManager?.resume()
    }

    private fun initListener() {
        // A new manager replaces the previous one each time the view is created, because
        // initListener runs from onViewCreated.
        appDownloadManager = AppDownloadManager(requireActivity())
        // The head image view is the shared element named "headImage" for the transition into
        // UserInfoActivity.
        view!!.mConstraintInfo.clickWithTrigger {

            val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity!!,
                view!!.mIvHead,
                "headImage"
            )
            startActivity(
                Intent(
                    context!!,
                    UserInfoActivity::class.java
                ), activityOptions.toBundle()
            )

        }


        view!!.mMVAboutUs.clickWithTrigger {
            startActivity(
                Intent(
                    context!!,
                    AboutUsActivity::class.java
                )
            )
        }

        view!!.mMVSetting.clickWithTrigger {
            startActivity(
                Intent(
                    context!!,
                    MySettingActivity::class.java
                )
            )
        }



        // The query is built from fixed values, and the answer arrives later in onSuccess.
        view!!.mMVUpdate.clickWithTrigger {
            val data = HashMap<String, String>()
            data["softCode"] = "wlwApp"
            data["type"] = "1"
            data["platform"] = "2"
            val requestData = RequestData(data)
            mPresenter.getUpdateInfo(requestData)//请求接口
        }


        // The Int payload is ignored; the user is always re-read from preferences, and the
        // observer follows this fragment's view lifecycle.
        LiveEventBus.get("BUS_ME_USER", Int::class.java)
            .observe(viewLifecycleOwner, Observer {

                // Unlike onResume, only a null string stops here; an empty string is still passed
                // to GsonUtils.
                val mUserStr = SPStaticUtils.getString("userInfo") ?: return@Observer
                val user = GsonUtils.fromJson(mUserStr, User::class.java)
                setUser(user)

            })
    }

    /**
     * A missing account or head image keeps the image already shown, and a missing nickname shows
     * the fallback text.
     */
    private fun setUser(user: User) {
        if (!TextUtils.isEmpty(user.account?.headimg)) {
            setHeadImage(
                context!!,
                view!!.mIvHead,
                user.account?.headimg!!
            )
        }
        // The phone is also saved under "phone", even when account or phone is null.
        SPStaticUtils.put("phone", user.account?.phone)
        view!!.mTvUserName.text = user.account?.nickname ?: "暂无昵称"
        val phone = (user.account?.phone ?: "11111111111")
        // The pattern keeps the first three and last four digits of an 11-digit run, so
        // "12345678901" becomes "123****8901" and the fallback becomes "111****1111".
        val dealPhone = RegexUtils.getReplaceAll(
            phone,
            "(\\d{3})\\d{4}(\\d{4})", "$1****$2"
        )
        view!!.mTvPhone.text = dealPhone
    }


}
