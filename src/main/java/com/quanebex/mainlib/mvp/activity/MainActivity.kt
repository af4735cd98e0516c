/*
 * Hosts the main screen: a FragmentTabHost with a home tab and a me tab. Each tab is built from a
 * custom icon layout whose child views get index-based ids, so later code can find and restyle
 * them. Tab switches go through changeTab, which animates the chosen tab's icon and resets the
 * other tab's icon. On start the screen asks the presenter for user info, the permission tree and
 * update info. The update result comes back through onSuccess and may open a download dialog that
 * drives AppDownloadManager. The back key is turned into a press-twice-to-exit gesture.
 */
package com.quanebex.mainlib.mvp.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.rensatra.baselib.helper.StatusBarHelper
import com.rensatra.baselib.widget.dialog.alert.NormalDialog
import com.rensatra.usercenter.data.protocol.AppUpdateInfo
import com.quanebex.baselib.appUpdate.AppDownloadManager
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.utils.ActivityUtils
import com.quanebex.baselib.utils.AppUtils
import com.quanebex.clpc.MVP.main.fragment.MeFragment
import com.quanebex.clpc.MVP.main.presenter.MainPresenter
import com.quanebex.clpc.MVP.main.view.MainView
import com.quanebex.mainlib.R
import com.quanebex.mainlib.mvp.fragment.HomeFragment
import kotlinx.android.synthetic.main.main_activity_main.*
import java.util.HashMap

@Route(path = "/app/main")
class MainActivity : BaseMVPActivity<MainPresenter>(), MainView {

    /**
     * These three arrays are parallel: position i holds the label, the initial icon and the
     * fragment class of tab i. They must keep the same length and order.
     */
    private val tabContent = intArrayOf(R.string.main_home, R.string.main_me)
    private val tabIcon = intArrayOf(R.drawable.icon_home, R.drawable.tab_default_me)
    private val fragments = arrayOf(HomeFragment::class.java,  MeFragment::class.java)

    private var appDownloadManager: AppDownloadManager? = null

    override fun initLayout(): Int {
        return R.layout.main_activity_main
    }

    /**
     * The cast assumes the only result delivered here is an AppUpdateInfo. The screen goes on only
     * for forceUpdate "1" or "3". The dialog then shows only when mPresenter.isUpdate returns true
     * for the installed version name and the server version.
     */
    override fun onSuccess(any: Any) {
        val appUpdateInfo = any as AppUpdateInfo
        if (appUpdateInfo.forceUpdate == "1" || appUpdateInfo.forceUpdate == "3") {
            if (mPresenter.isUpdate(AppUtils.getAppVersionName(), appUpdateInfo.version)) {
                showDownloadDialog(appUpdateInfo)
            }
        }
    }

    override fun initPresenterAndView() {
        mPresenter = MainPresenter()
        mPresenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        // setup must run before any addTab. R.id.mContent is the container the tab fragments are
        // placed in.
        mTabHost.setup(mContext, supportFragmentManager, R.id.mContent)
        for (i in fragments.indices) {
            val tabSpec = mTabHost.newTabSpec("mainFragment-$i").setIndicator(initIconView(i))
            mTabHost.addTab(tabSpec, fragments[i], null)
        }
        mTabHost.tabWidget.dividerDrawable = null
        // Tab 0 is current after setup, so its icon gets the pressed look and the pop animation
        // here. The listener below reacts only to later changes.
        setPressState(0, R.drawable.icon_home)
        mTabHost.setOnTabChangedListener {
            changeTab()
        }
        StatusBarHelper.fullScreen(this)

        //获取员工个人信息
        mPresenter.getUserInfo()
        //获取权限
        mPresenter.getPermissionTree()
        // The manager is created before getUpdate runs. This way the positive button's !! below
        // finds it set.
        appDownloadManager = AppDownloadManager(mContext)

        getUpdate()
    }

    private fun getUpdate() {
        val map = HashMap<String, String>()
        map["softCode"] = "wlwApp"
        map["type"] = "1" //软件类型
        map["platform"] = "2" //平台类型
        mPresenter.getUpdateInfo(RequestData(map))
    }

    /**
     * With forceUpdate "1" the dialog cannot be cancelled and gets a null negative text, leaving
     * only the download action. With "3" it can be dismissed by tapping outside or with the cancel
     * button.
     */
    private fun showDownloadDialog(appUpdateInfo: AppUpdateInfo) {
        NormalDialog.Builder(mContext)
                .setTitle("发现新版本" + appUpdateInfo.version)
                .setMessage(appUpdateInfo.remark ?: "暂无版本介绍")
                .setCancelable(appUpdateInfo.forceUpdate != "1")//如果是强更提示 则点空白点击不消失
                .setPositiveText("下载并更新")
                .setNegativeText(if (appUpdateInfo.forceUpdate == "3" || appUpdateInfo.forceUpdate == "2") getString(R.string.cancel) else null)
                .setOnNegativeClickListener { dialog, _ ->
                    dialog.dismiss()
                }
                .setOnPositiveClickListener { dialog, _ ->
                    dialog.dismiss()

                    // A missing or empty file name only closes the dialog, without downloading.
                    if (appUpdateInfo.fileName.isNullOrEmpty()) {
                        return@setOnPositiveClickListener
                    }
                    // 去掉基础地址末尾的一个字符后拼接文件名
                    val baseUrl = BaseUrls.base_url.substring(0, BaseUrls.base_url.length - 1)
                    // The download gets the app name and the remark. A null remark becomes the
                    // text "null" through toString. The server's md5 and size are passed along as
                    // well.
                    appDownloadManager!!.downloadApk(baseUrl + appUpdateInfo.fileName, AppUtils.getAppName(), appUpdateInfo.remark.toString(), appUpdateInfo.md5, appUpdateInfo.softwareSize)
                }
                .show()
    }

    override fun onPause() {
        super.onPause()
        // The ?. skips the call if initView has not yet created the manager.
        appDownloadManager?.onPause()
    }

    override fun onResume() {
        super.onResume()
        appDownloadManager?.resume()
    }

    /**
     * initIconView 初始化自定义样式录
     * @param index
     * @return View
     */
    @SuppressLint("InflateParams")
    private fun initIconView(index: Int): View {
        // Each inflated tab reuses the same layout ids, so the three views are renumbered per tab:
        // text 0x10+index, icon 0x1000+index, red dot 0x100+index. For tab 1 these are 0x11,
        // 0x1001 and 0x101 (257). changeState, setPressState and showNews find views by these
        // numbers, so any change to the offsets must be made there too.
        val view = LayoutInflater.from(mContext).inflate(R.layout.main_tabhost_icon, null, false)
        val textView = view.findViewById(R.id.tab_icon_text) as TextView
        textView.id = index + 0x10
        val imageView = view.findViewById(R.id.tab_icon) as ImageView
        imageView.id = index + 0x1000
        val redPoint = view.findViewById(R.id.view_red_point) as TextView
        redPoint.id = index + 0x100
        imageView.setImageResource(tabIcon[index])
        textView.setText(tabContent[index])
        return view
    }

    /**
     * changeTab 切换Tab
     */
    private fun changeTab() {
        // Selecting tab 0 highlights the home icon and resets the me icon. Selecting tab 1
        // highlights the me icon and resets home to icon_home_default. Other indices do nothing,
        // so a third tab needs a new branch here and in updateNormal.
        val tabIndex = mTabHost.currentTab
        when (tabIndex) {
            0 -> {
                setPressState(0, R.drawable.icon_home)
                updateNormal(tabIndex)
            }
            1 -> {
                setPressState(1, R.drawable.tab_selected_me)
                updateNormal(tabIndex)
            }
        }
    }

    /**
     * @param index 位置
     * @param mipmapResourceId 图片资源
     */
    private fun changeState(index: Int, mipmapResourceId: Int) {
        (mTabHost.tabWidget.getChildAt(index).findViewById<View>(index + 0x1000) as ImageView).setImageResource(mipmapResourceId)
    }

    /**
     * @param index 位置
     * @param mipmapResourceId 图片资源
     */
    private fun setPressState(index: Int, mipmapResourceId: Int) {
        val imageView = mTabHost.tabWidget.getChildAt(index).findViewById<View>(index + 0x1000) as ImageView
        imageView.setImageResource(mipmapResourceId)
        // The icon grows from 70% to full size on both axes at once, with the animator's default
        // duration.
        val animScaleUpY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.7f, 1.0f)
        val animScaleUpX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.7f, 1.0f)
        val animScaleUp = AnimatorSet()
        animScaleUp.play(animScaleUpX).with(animScaleUpY)
        animScaleUp.start()
    }

    /**
     * updateNormal 按下之后首先将所有的设置为正常状态
     * @param curr
     */
    private fun updateNormal(curr: Int) {
        when (curr) {
            0 -> changeState(1, R.drawable.tab_default_me)
            1 -> changeState(0, R.drawable.icon_home_default)
        }
    }

    /**设置是否显示消息红点 */
    fun showNews(isShow: Boolean, num: String) {
        // 257 is 0x100 + 1, the id initIconView gave to the red dot of tab 1. So this badge only
        // ever appears on the me tab.
        val redPoint = mTabHost.tabWidget.getChildAt(1).findViewById<View>(257) as TextView
        if (isShow) {
            redPoint.visibility = View.VISIBLE
            redPoint.text = num
        } else {
            redPoint.visibility = View.GONE
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // super is not called for the back key, so the default back action does not run, and exit
        // decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            return false
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    private var exitTime: Long = 0

    private fun exit() {
        // exitTime starts at 0, so the first press always shows the hint. Example: a press at
        // 10000 ms sets exitTime to 10000. A press at 11500 is 1500 ms later, not over 2000, so
        // all activities finish. A press at 12500 would show the hint again and reset the time.
        if (System.currentTimeMillis() - exitTime > 2000) {
            toast("再次按返回退出")
            exitTime = System.currentTimeMillis()
        } else {
            ActivityUtils.finishAllActivities()
        }
    }

    override fun initListener() {

    }
}
