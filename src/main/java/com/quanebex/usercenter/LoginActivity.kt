/*
 * Runs the login screen: it collects a user name and password, builds a request map and hands it
 * to LoginPresenter, which reports back through the LoginView callbacks. The JPush registration ID
 * is read in initView, read again in onResume while still empty, and sent with the login when
 * present. The login button is disabled when a request starts and is re-enabled by loginFailure or
 * loginError. loginSuccess routes to "/app/main" and closes this activity.
 */
package com.quanebex.usercenter

import android.content.Intent
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rensatra.baselib.ext.clickWithTrigger
import com.rensatra.baselib.ext.enable
import com.rensatra.baselib.ext.isEnableByPhone
import com.rensatra.baselib.ext.transPasswordVisible
import com.rensatra.baselib.helper.StatusBarHelper
import com.quanebex.baselib.data.domain.User
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.utils.AppUtils
import com.quanebex.baselib.utils.KeyboardUtils
import com.quanebex.baselib.utils.ResourceUtils
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.baselib.utils.StringUtils
import com.quanebex.usercenter.presenter.LoginPresenter
import com.quanebex.usercenter.view.LoginView
import kotlinx.android.synthetic.main.activity_login.*

@Route(path = "/userCenter/login")
class LoginActivity : BaseMVPActivity<LoginPresenter>(), LoginView {

    // JPush registration ID, which may be empty until the push service has registered, so onResume
    // reads it again.
    private var registerId: String? = null
    private var username: String? = null
    private var password: String? = null
    internal var loginState = false

    private var user: User? = null

    private var isInvisible = true

    override fun initView() {
        registerId = JPushInterface.getRegistrationID(mContext)

        // Both fields drive the button's enabled state through isBtnEnable, so it is enabled only
        // when neither field is empty.
        mBtnLogin.enable(mEtPassword) { isBtnEnable() }
        mBtnLogin.enable(mEtUsername) { isBtnEnable() }
        mBtnLogin.isEnableByPhone(mEtUsername)

        mFlLoginPassword.transPasswordVisible(mEtPassword, mIvEye)

        //隐藏状体栏
        StatusBarHelper.fullScreen(this)
        // A phone number saved under "phone" prefills the user name and brings up the keyboard on
        // the password field.
        val userPhone = SPStaticUtils.getString("phone")
        if (!StringUtils.isEmpty(userPhone)) {
            mEtUsername.setText(userPhone)
            KeyboardUtils.showSoftInput(mEtPassword)
        }
    }

    override fun initLayout(): Int = R.layout.activity_login


    override fun initPresenterAndView() {
        mPresenter = LoginPresenter()
        mPresenter.attachView(this)
    }

    private fun login() {
        KeyboardUtils.hideSoftInput(this)//隐藏键盘

        // Disabled before sending so that repeated taps cannot start a second request while one is
        // pending. The failure and error callbacks turn it back on after a failed request.
        mBtnLogin.isEnabled = false
        if (mEtUsername == null) return
        if (mEtPassword == null) return
        username = mEtUsername.text.toString()
        password = mEtPassword.text.toString()
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            val map = HashMap<String, Any>()
            map["userName"] = username!!
            map["password"] = password!!
            map["type"] = "mobile"
            // The push pair is added only when an ID exists. For example, an empty ID sends just
            // userName, password and type.
            if (!TextUtils.isEmpty(registerId)) {
                map["extraType"] = "JPUSH"
                map["extraParam"] = registerId!!
            }
            mPresenter.login(map)
        } else {
            toast(ResourceUtils.getString(R.string.username_password_not_empty))
        }

    }

    override fun onResume() {
        super.onResume()
        if (TextUtils.isEmpty(registerId)) {
            registerId = JPushInterface.getRegistrationID(mContext)
        }
    }

    override fun initListener() {
        mFlLoginUsername.clickWithTrigger {
            mEtUsername.setText("")
            mEtUsername.requestFocus()
        }

        mTvRegister.clickWithTrigger {
            RegisterActivity.launch(mContext, RegisterActivity.TYPE_REGISTER)
        }

        mTvForgetPassword.clickWithTrigger {
            RegisterActivity.launch(mContext, RegisterActivity.TYPE_MODIFY_PASSWORD)
        }

        // A long press on the logo opens DomainChangeActivity only in debug builds. Returning true
        // consumes the press in every build.
        mImgLoginLogo.setOnLongClickListener {
            if (AppUtils.isAppDebug()) {
                startActivity(Intent(mContext, DomainChangeActivity::class.java))
            }
            true
        }
        mBtnLogin.clickWithTrigger {
            login()
        }
    }

    private fun isBtnEnable() = !mEtPassword.text.isNullOrEmpty() && !mEtUsername.text.isNullOrEmpty()


    override fun loginSuccess() {
        ARouter.getInstance().build("/app/main").navigation()
        finish()
    }

    private fun nextActivity() {
    }

    // Re-enables the button and shows the message so the user can try again.
    override fun loginFailure(msg: String) {
        mBtnLogin.isEnabled = true
        toast(msg)

    }

    override fun loginError() {
        mBtnLogin.isEnabled = true
    }

    override fun onSuccess(any: Any) {

    }
}
