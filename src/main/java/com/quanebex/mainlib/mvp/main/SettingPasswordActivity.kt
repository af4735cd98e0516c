/*
 * Shows one screen for entering a current password, a new password and a confirmation, set up by a
 * mode string passed in the launch intent's "type" extra. initView reads that mode and relabels
 * the fields. initListener wires the title-bar submit button and the show buttons. submit checks
 * the input before handing a map to SettingPasswordPresenter. The presenter reports back through
 * onSuccess with the mode string; for mode "2" the activity clears stored preferences except the
 * phone number, opens the login route and closes the open activities.
 */
package com.quanebex.mainlib.mvp.main

import android.content.Context
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.rensatra.baselib.ext.transBlackPasswordVisible
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.baselib.utils.ActivityUtils
import com.quanebex.baselib.utils.RegexUtils
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.mainlib.R
import com.quanebex.mainlib.mvp.presenter.SettingPasswordPresenter
import kotlinx.android.synthetic.main.main_activity_setting_password.*

import java.util.HashMap

class SettingPasswordActivity : BaseMVPActivity<SettingPasswordPresenter>(), BaseView {

    /**
     *  0 设置支付密码 1修改交易密码 2登录密码修改
     */
    private var type = "0"


    companion object {
        fun launch(context: Context, type: String) {
            // Callers pick the mode here; initView reads the same "type" key, so the two must stay
            // in step.
            context.startActivity(Intent(context, SettingPasswordActivity::class.java).putExtra("type", type))
        }
    }

    override fun initView() {
        // Any value other than "0", "1" or "2" matches no branch below and leaves the layout's
        // default labels and visibility in place.
        type = intent.getStringExtra("type")
        when (type) {
            "0" -> {
                initTitleBar(mTitleBar, "设置支付密码")
                // Mode "0" hides the confirmation row and keeps the layout's own labels.
                mRLConfirm.visibility = View.GONE
            }
            "1" -> {
                initTitleBar(mTitleBar, "修改交易密码")
                mRLConfirm.visibility = View.VISIBLE
                // The field named edit_new_order_ps is labelled as the current password and
                // edit_order_ps as the new one; submit reads them the same way.
                tv_new_order_ps.text = "当前密码"
                tv_order_ps.text = "新密码"
                tv_confirm_order_ps.text = "确认密码"
            }
            "2" -> {
                initTitleBar(mTitleBar, "密码修改")
                mRLConfirm.visibility = View.VISIBLE
                tv_order_ps.text = "新密码"
                tv_confirm_order_ps.text = "确认密码"
                tv_new_order_ps.text = "当前密码"
                edit_confirm_order_ps.hint = "请再次输入新密码"
                edit_new_order_ps.hint = "请输入当前密码"
                edit_order_ps.hint = "请输入新密码"
                // Mode "2" sets text-password input and masking on all three fields, so typed
                // characters are shown as dots.
                edit_new_order_ps.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edit_confirm_order_ps.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edit_order_ps.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edit_new_order_ps.transformationMethod = PasswordTransformationMethod()
                edit_confirm_order_ps.transformationMethod = PasswordTransformationMethod()
                edit_order_ps.transformationMethod = PasswordTransformationMethod()
            }
        }
    }

    override fun initListener() {
        mTitleBar.addRightImageButtonNoPadding(R.mipmap.submit_btn, 62532).setOnClickListener {
            submit()
        }
        // Each show button is paired with the field it sits beside through the
        // transBlackPasswordVisible extension.
        btn_new_order_ps_show.transBlackPasswordVisible(edit_new_order_ps)
        btn_order_ps_show.transBlackPasswordVisible(edit_order_ps)
        btn_confirm_order_ps_show.transBlackPasswordVisible(edit_confirm_order_ps)
    }

    private fun submit() {
        val oldPassword = edit_new_order_ps.text.toString()
        val confirmPassword = edit_confirm_order_ps.text.toString()
        val newPassword = edit_order_ps.text.toString()
        // The checks run in order and stop at the first failure, so only one toast appears: blank
        // current, blank new, blank confirmation, then mismatch.
        if (oldPassword.isBlank()) {
            toast("请输入当前密码")
        } else if (newPassword.isBlank()) {
            toast("请输入新密码")
        } else if (confirmPassword.isBlank()) {
            toast("请输入确认密码")
        } else if (!TextUtils.equals(edit_confirm_order_ps.text, edit_order_ps.text)) {
            toast("请两次输入相同密码")
        } else {
            val map = HashMap<String, Any>()
            when (type) {
                "2" -> {
                    // The new password must pass RegexUtils.isPassword and be at least 8
                    // characters; a 7-character value is rejected here even if the pattern accepts
                    // it.
                    if (!RegexUtils.isPassword(newPassword) || newPassword.length < 8) {
                        toast(getString(R.string.password_regular))
                    } else {
                        map.clear()
                        map["oldPassword"] = oldPassword
                        map["newPassword"] = newPassword
                        // Sends the keys oldPassword and newPassword; the presenter's result comes
                        // back through onSuccess.
                        mPresenter.postLoginPassword(map)
                    }
                }
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.main_activity_setting_password;
    }

    override fun initPresenterAndView() {
        mPresenter = SettingPasswordPresenter()
        mPresenter.attachView(this)
    }

    override fun onSuccess(any: Any) {
        // The result is cast to String, so a result of any other type would throw
        // ClassCastException; only "2" has a branch.
        when (any as String) {
            "2" -> {
                toast("修改成功")
                // Clears stored data before opening the login route, so the old values, apart from
                // the phone number, are gone by then.
                deleteDatas()
                ARouter.getInstance().build("/userCenter/login")
                    .withTransition(com.quanebex.baselib.R.anim.slide_in_right, com.quanebex.baselib.R.anim.slide_in_left).navigation()
                ActivityUtils.finishAllActivities()
            }
        }
    }

    /**
     * Clears the stored preferences but keeps the saved phone number.
     */
    private fun deleteDatas() {
        // Read before clear(), which would otherwise remove the phone number along with every
        // other entry.
        val phone=SPStaticUtils.getString("phone")
        SPStaticUtils.clear()
        SPStaticUtils.put("phone",phone)
    }


}
