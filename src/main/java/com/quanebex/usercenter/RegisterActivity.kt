/*
 * Drives one phone-number screen that serves either sign-up or password reset, chosen by the
 * "TYPE" extra read in initView. initView adjusts the layout for the mode and builds a 60-second
 * countdown, and initListener wires the buttons. The code button and the submit button validate
 * input, disable themselves and hand the work to RegisterPresenter, whose results come back
 * through the RegisterView callbacks here. Those callbacks re-enable a button on failure, start
 * the countdown once a code is sent, or on success store the login flag and open the main route.
 * The presenter must be attached in initPresenterAndView before any click reaches it.
 */
package com.quanebex.usercenter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.rensatra.baselib.ext.clickWithTrigger
import com.rensatra.baselib.ext.enable
import com.rensatra.baselib.ext.isEnableByPhone
import com.rensatra.baselib.helper.StatusBarHelper
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.dialog.agreementDialog.PrivacyPolicyClick
import com.quanebex.baselib.ui.dialog.agreementDialog.UseAgreementClick
import com.quanebex.baselib.utils.RegexUtils
import com.quanebex.baselib.utils.SPUtils
import com.quanebex.usercenter.presenter.RegisterPresenter
import com.quanebex.usercenter.view.RegisterView
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseMVPActivity<RegisterPresenter>(), RegisterView {


    // Built in initView, started only by codeSuccess and cancelled in onDestroy; it is null until
    // initView runs, hence the safe calls.
    private var countDownTimer: CountDownTimer? = null

    companion object {
        val TYPE_REGISTER = 1
        val TYPE_MODIFY_PASSWORD = 2

        /**
         * Any value other than TYPE_MODIFY_PASSWORD behaves like registration, because only that
         * constant is ever tested.
         */
        fun launch(context: Context, type: Int) {
            context.startActivity(
                Intent(
                    context,
                    RegisterActivity::class.java
                ).putExtra("TYPE", type)
            )
        }
    }

    // initView overwrites this from the intent, falling back to TYPE_REGISTER when the extra is
    // missing.
    private var type: Int =
        TYPE_REGISTER


    override fun initLayout(): Int = R.layout.activity_register

    // Shared by both modes: it marks the user as logged in, routes to "/app/main" and finishes, so
    // back does not return to this screen.
    override fun onSuccess(any: Any) {
        SPUtils.getInstance().put("isLogin", true)
        ARouter.getInstance().build("/app/main").navigation()
        finish()
    }

    override fun codeSuccess() {
        toast("发送成功")
        // The code button stays disabled from the click handler until the timer's onFinish
        // re-enables it.
        countDownTimer?.start()
    }

    override fun codeFailure() {
        // Undoes the disable from the code click so the user can retry; the countdown was never
        // started.
        mBtnCode.isEnabled = true
    }

    override fun registerFailure() {
        // Undoes the disable applied before submitting in either mode.
        mBtnRegister.isEnabled = true
    }

    override fun initPresenterAndView() {
        mPresenter = RegisterPresenter()
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        // A running countdown would keep ticking on this screen's views after it is gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun initView() {
        type = intent.getIntExtra("TYPE", TYPE_REGISTER)
        StatusBarHelper.fullScreen(this)
        // Reset mode hides the agreement text and checkbox, which is why the reset branch of the
        // submit click never checks the checkbox.
        if (type == TYPE_MODIFY_PASSWORD) {
            mTvTitle.text = getString(R.string.login_activity_forget_password)
            mTvAgreement.visibility = View.GONE
            mFLCheckbox.visibility = View.GONE
            mBtnRegister.text = getString(R.string.base_confirm)
        } else {
            mTvTitle.text = getString(R.string.sign_in)
            mTvAgreement.visibility = View.VISIBLE
            mFLCheckbox.visibility = View.VISIBLE
        }
        // 60000 ms total with 1000 ms ticks; onTick shows whole seconds by integer division, e.g.
        // 59500 ms left gives "59s".
        countDownTimer = object : CountDownTimer(60000, 1000L) {
            override fun onFinish() {
                mBtnCode.text = "重新发送"
                mBtnCode.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                mBtnCode.text = "${millisUntilFinished / 1000}s"
            }
        }
        // The same predicate is bound to all three fields so the button reacts to edits in any of
        // them.
        mBtnRegister.enable(mEtPassword) { isBtnEnable() }
        mBtnRegister.enable(mEtUsername) { isBtnEnable() }
        mBtnRegister.enable(mEtVerificationCode) { isBtnEnable() }

        mBtnRegister.isEnableByPhone(mEtUsername)

        // The spans use fixed character offsets into the layout's text, 7 to 12 and 15 to the end;
        // editing that string moves which characters are clickable, and setSpan throws if the text
        // is shorter than 15 characters.
        val spannable = SpannableStringBuilder(mTvAgreement.text)
        //设置用户协议点击事件
        spannable.setSpan(
            UseAgreementClick(mContext),
            7,
            12,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        //设置隐私政策点击事件
        spannable.setSpan(
            PrivacyPolicyClick(mContext),
            15,
            mTvAgreement.text.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        mTvAgreement.text = spannable
        //没有此句点击事件无效
        mTvAgreement.movementMethod = LinkMovementMethod.getInstance()
        //去除背景色
        mTvAgreement.highlightColor = Color.TRANSPARENT
    }

    // Only checks that no field is empty; the password and phone format rules are applied on
    // click.
    private fun isBtnEnable(): Boolean {
        return !mEtPassword.text.isNullOrEmpty() && !mEtUsername.text.isNullOrEmpty() &&
                !mEtVerificationCode.text.isNullOrEmpty()
    }

    override fun initListener() {
        mFLCheckbox.clickWithTrigger {
            mCheckbox.isChecked = !mCheckbox.isChecked
        }
        // Empty or non-mobile numbers are refused with a toast before the button is disabled, so a
        // refused click leaves it usable.
        mBtnCode.clickWithTrigger {
            val username = mEtUsername.text.toString()
            when {
                username.isEmpty() -> {
                    toast("请输入手机号码")
                    return@clickWithTrigger
                }
                !RegexUtils.isMobileExact(username) -> {
                    toast("请输入正确的手机号码")
                    return@clickWithTrigger
                }
            }
            mBtnCode.isEnabled = false
            // The reset request passes the number as typed, while registration goes through
            // getVerificationCode, which trims it first.
            if (type == TYPE_MODIFY_PASSWORD) {
                mPresenter.getResetPSCode(username)
            } else {
                getVerificationCode(username)
            }

        }
        mFLBack.clickWithTrigger {
            finish()
        }
        mBtnRegister.clickWithTrigger {
            if (type == TYPE_MODIFY_PASSWORD) {
                val username = mEtUsername.text.toString()
                val password = mEtPassword.text.toString()
                val verificationCode = mEtVerificationCode.text.toString()
                when {
                    // A 7-character password is refused by the length test alone, and
                    // RegexUtils.isPassword is reached only for 8 or more characters.
                    password.length < 8 || !RegexUtils.isPassword(password) ->
                        return@clickWithTrigger toast(getString(R.string.password_regular))
                    else -> {
                        val params = HashMap<String, Any>()
                        params["password"] = password.trim()
                        params["phone"] = username.trim()
                        params["captcha"] = verificationCode.trim()
                        mBtnRegister.isEnabled = false
                        mPresenter.resetPassword(params)
                    }
                }
            } else {
                val username = mEtUsername.text.toString()
                val password = mEtPassword.text.toString()
                val verificationCode = mEtVerificationCode.text.toString()
                when {
                    password.length < 8 || !RegexUtils.isPassword(password) ->
                        return@clickWithTrigger toast(getString(R.string.password_regular))
                    // Registration also requires the agreement checkbox, checked only after the
                    // password rule passes.
                    !mCheckbox.isChecked ->
                        return@clickWithTrigger toast("请同意用户协议和隐私政策")
                    else -> {
                        mBtnRegister.isEnabled = false
                        register(password, username, verificationCode)
                    }
                }
            }
        }
    }

    private fun getVerificationCode(phone: String) {
        mPresenter.getVerificationCode(phone.trim())
    }

    // Builds the same three trimmed keys as the reset branch; the caller has already disabled the
    // button, and only registerFailure re-enables it.
    private fun register(
        password: String?,
        username: String,
        verificationCode: String
    ) {
        val params = HashMap<String, Any>()
        params["password"] = password!!.trim()
        params["phone"] = username.trim()
        params["captcha"] = verificationCode.trim()
        mPresenter.register(params)
    }
}
