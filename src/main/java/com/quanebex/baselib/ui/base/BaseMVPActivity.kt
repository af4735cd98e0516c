/*
 * Base activity for a presenter-driven screen: onCreate sets the layout from initLayout, then
 * calls initPresenterAndView, which must assign mPresenter before the presenter's mProvider and
 * mContext are pointed at this activity. After the status bar is coloured from getStatusBarColor,
 * the subclass's initView and initListener run in that order. The BaseView callbacks show or hide
 * a loading dialog and show error toasts centred on screen. onDestroy detaches the presenter's
 * view and drops the dialog, and every Resources request passes through
 * AdaptScreenUtils.adaptWidth with 750.
 */
package com.quanebex.baselib.ui.base

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.transition.Fade
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import androidx.core.graphics.ColorUtils
import com.rensatra.baselib.helper.StatusBarHelper
import com.rensatra.baselib.widget.dialog.ProgressDialog
import com.quanebex.baselib.R
import com.quanebex.baselib.utils.AdaptScreenUtils
import com.quanebex.baselib.utils.ResourceUtils
import com.quanebex.baselib.utils.ToastUtils
import com.quanebex.baselib.widget.TitleBar
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

abstract class BaseMVPActivity<T : BasePresenter<*>> : RxAppCompatActivity(), BaseView {

    lateinit var mPresenter: T
    lateinit var mContext: RxAppCompatActivity
    var mProgressView: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(initLayout())
        initPresenterAndView()
        mProgressView = ProgressDialog(this)
        mContext = this
        mPresenter.mProvider = this
        mPresenter.mContext = this

        //设置状态字体为黑色，状态栏为白色
        setStatusBar(getStatusBarColor())
        StatusBarHelper.setStatusBarLightMode(this)
        initView()
        initListener()
    }

    abstract fun initPresenterAndView()
    abstract fun initLayout(): Int
    abstract fun initView()
    abstract fun initListener()

    fun initTitleBar(mTitleBar: TitleBar, title: String) {
        // The back arrow calls back(), which only finishes this activity.
        mTitleBar.addLeftBackImageButton().setOnClickListener {
            this.back()
        }
        mTitleBar.setTitle(title)
    }

    fun initTitleBar(mTitleBar: TitleBar, title: Int) {
        mTitleBar.addLeftBackImageButton().setOnClickListener {
            this.back()
        }
        // Resolves the string resource id first; otherwise this matches the String overload.
        mTitleBar.setTitle(ResourceUtils.getString(title))
    }

    override fun showDialog() {
        // mProgressView is null before onCreate assigns it and after onDestroy clears it, so late
        // calls do nothing.
        if (null != mProgressView) {
            mProgressView!!.showLoading()
        }
    }

    override fun hideDialog() {
        if (null != mProgressView)
            mProgressView!!.hideLoading()
    }

    fun toast(text: String) {
        ToastUtils.showShort(text)
        ToastUtils.setGravity(Gravity.CENTER, 0, 0)
    }

    fun toast(id: Int) {
        ToastUtils.showShort(getString(id))
        ToastUtils.setGravity(Gravity.CENTER, 0, 0)
    }

    override fun onError(text: String) {
        ToastUtils.showShort(text)
        ToastUtils.setGravity(Gravity.CENTER, 0, 0)
    }

    private fun back() {
        finish()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun animExitEnter() {
        // Sets a one-second fade for entering and a one-second explode for exiting, then finishes
        // once the transition ends.
        window.enterTransition = Fade().setDuration(1000)
        window.exitTransition = Explode().setDuration(1000)
        finishAfterTransition()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Detaches the presenter's view before super.onDestroy, so the presenter stops reaching
        // this activity; this throws if mPresenter was never assigned.
        mPresenter.destroyView()
        mProgressView?.hideLoading()
        // Once this is null, showDialog and hideDialog become no-ops.
        mProgressView = null
        super.onDestroy()
    }

    protected fun setStatusBar(@ColorInt statusColor: Int) {
        // Below API 23 nothing changes, since the light status bar flag needs that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The translucent status flag must be cleared for statusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = statusColor
            // 浅色背景用黑色文字，深色背景用白色文字
            if (isLightColor(statusColor)) {
                // Assigning systemUiVisibility replaces every other system UI flag on the decor
                // view rather than adding to them.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
    }

    /**
     * 根据颜色判断状态栏文字应为黑色还是白色
     *
     * @param color 状态栏颜色
     * @return true 黑色文字，false 白色文字
     */
    private fun isLightColor(color: Int): Boolean {
        // Example: white has luminance 1.0 and gets dark text, while black at 0.0 gets white text;
        // the cut-off of 0.5 counts as light.
        return ColorUtils.calculateLuminance(color) >= 0.5
    }

    /**
     * 状态栏颜色
     * @return Int
     */
    protected fun getStatusBarColor(): Int {
        // Returns white, which isLightColor maps to dark text; subclasses cannot override it
        // because the function is not open.
        return ResourceUtils.getColor(R.color.white)
    }

    override fun getResources(): Resources {
        return AdaptScreenUtils.adaptWidth(super.getResources(), 750)
    }
}
