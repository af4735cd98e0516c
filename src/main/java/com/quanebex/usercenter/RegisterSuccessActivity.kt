/*
 * Shows the confirmation screen after a registration or a password change, and lets the user log
 * straight in with the credentials carried by the launching intent. `launch` packs `type`, `name`
 * and `password` into the intent, and `onCreate` reads them back in `initViews`, where `type`
 * picks the title and toast text. The JPush registration id is read at creation and read again in
 * `onResume` while it is still empty; when present it joins the login map. The main-page button
 * hands that map to `RegisterSuccessPresenter`, and `login()` then routes to the main screen.
 */
package com.quanebex.usercenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface

import com.alibaba.android.arouter.launcher.ARouter
import com.rensatra.baselib.helper.StatusBarHelper
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.utils.LogUtils
import com.quanebex.usercenter.presenter.RegisterSuccessPresenter
import com.quanebex.usercenter.view.RegisterSuccessView

import kotlinx.android.synthetic.main.activity_register_success.*

class RegisterSuccessActivity : BaseMVPActivity<RegisterSuccessPresenter>(), RegisterSuccessView {
    private var mPhone: String? = null
    private var mPassword: String? = null
    private var registerId: String? = null
    private var type: Int = 0

    override fun initLayout(): Int {
        return R.layout.activity_register_success
    }

    // Opens the "/app/main" route through ARouter, then finishes this activity so back navigation
    // does not return to the success screen.
    override fun login() {
        ARouter.getInstance().build("/app/main").navigation()
        finish()
    }

    override fun onSuccess(any: Any) {
    }

    override fun initPresenterAndView() {
        mPresenter = RegisterSuccessPresenter()
        mPresenter.attachView(this)
    }

    override fun initView() {

    }

    private fun initViews() {
        registerId = JPushInterface.getRegistrationID(mContext)
        // A missing "type" extra falls back to `TYPE_REGISTER`, and a value matching neither
        // constant leaves both text views unchanged.
        type = intent.getIntExtra("type", TYPE_REGISTER)
        mPhone = intent.getStringExtra("name")
        mPassword = intent.getStringExtra("password")
        // Light status-bar mode set here is reverted to dark mode in `onDestroy`.
        StatusBarHelper.setStatusBarLightMode(this)
        when (type) {
            TYPE_REGISTER -> {
                mTvTitle.setText("注册成功")
                mTvToast.setText("恭喜您已经注册成功")
            }
            TYPE_MODIFY_PASSWORD -> {
                mTvTitle.setText(R.string.modify_password_success)
                mTvToast.setText("恭喜您已成功修改密码")
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The push registration id may not be ready yet when the screen is first created
        if (TextUtils.isEmpty(registerId)) {
            registerId = JPushInterface.getRegistrationID(mContext)
            LogUtils.e(registerId)
        }
    }

    override fun initListener() {
        mImgBack.setOnClickListener { onBackPressed() }
        mImgClose.setOnClickListener { finish() }
        mBtn2MainPage.setOnClickListener {
            var map: HashMap<String, Any> = HashMap()
            map.put("userName", mPhone!!)
            map.put("password", mPassword!!)
            map.put("origin", "1")
            if (!registerId.isNullOrEmpty()) {
                map.put("registrationId", registerId!!)
            }
            // Clickability is switched off before the request so that repeated taps do not send
            // several login requests.
            mBtn2MainPage.isClickable = false
            mPresenter.login(map)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        initListener()
    }

    // Restores the dark status-bar mode that `initViews` replaced with light mode.
    override fun onDestroy() {
        super.onDestroy()
        StatusBarHelper.setStatusBarDarkMode(mContext)
    }

    companion object {
        /**
         * The two values only need to be distinct; `initViews` matches the "type" extra against
         * them to choose the texts.
         */
        val TYPE_REGISTER = 0xB7
        val TYPE_MODIFY_PASSWORD = 0x121

        /**
         * The extra keys used here ("type", "name", "password") must match the ones read in
         * `initViews`, and `name` becomes the "userName" sent on login.
         */
        fun launch(context: Context, type: Int, name: String, password: String) {
            context.startActivity(Intent(context, RegisterSuccessActivity::class.java).putExtra("type", type).putExtra("name", name).putExtra("password", password))
        }
    }
}
