/*
 * Edits one profile field (phone, ID number or nickname), chosen by the intent's "type" extra.
 * initView reads that extra and the User, sets the labels, and wires the submit button. The button
 * validates the text and passes a one-entry map to the presenter. When the presenter reports
 * success, onSuccess writes the same text into the user's account, saves the user as JSON, posts a
 * bus event and closes the screen.
 */
package com.quanebex.mainlib.mvp.activity

import android.text.InputFilter
import android.text.TextUtils
import com.quanebex.baselib.data.domain.User
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.baselib.utils.RegexUtils
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.mainlib.R
import com.quanebex.mainlib.mvp.presenter.ModifyInfoPresenter
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.main_activity_modify_info.*
import kotlin.properties.Delegates

class ModifyInfoActivity : BaseMVPActivity<ModifyInfoPresenter>(), BaseView {

    // "1" = mobile phone, "2" = ID number, "3" = nickname
    private var type: String = "0"
    /**
     * The notNull delegate throws if this is read before initView assigns it from the "user"
     * extra, so onSuccess depends on initView having run.
     */
    private var user: User by Delegates.notNull()

    override fun initListener() {
    }

    override fun initLayout(): Int = R.layout.main_activity_modify_info

    override fun initView() {
        type = intent.getStringExtra("type")
        user = intent.getParcelableExtra("user")
        initTitleBar(mTitleBar, "")
        mTitleBar.addRightImageButtonNoPadding(
            R.mipmap.submit_btn, R.id.btn_right_image
        ).setOnClickListener {
            val s = mEtModify.text.toString()
            if (TextUtils.isEmpty(s)) {
                toast("请输入内容")
                return@setOnClickListener
            }
            // Each valid branch puts exactly one entry here, keyed by the field name sent to the
            // presenter; a type outside "1" to "3" leaves it empty.
            val map: HashMap<String, Any> = HashMap()
            when (type) {
                "1" -> {
                    if (!RegexUtils.isMobileExact(s)) {
                        toast("请输入正确的手机号码")
                        return@setOnClickListener
                    }
                    map["mobilePhone"] = s
                }
                "3" -> {
                    // Empty text is already rejected above, so this only catches whitespace-only
                    // input such as "   ".
                    if (s.isBlank()) {
                        toast("请输入正确的昵称")
                        return@setOnClickListener
                    } else {
                        map["nickname"] = s
                    }
                }
                "2" -> {
                    // Accepts either the 15-character form or the exact 18-character form.
                    if (!RegexUtils.isIDCard15(s) && !RegexUtils.isIDCard18Exact(s)) {
                        toast("请输入正确的身份证号")
                        return@setOnClickListener
                    }
                    map["idNumber"] = s
                }
            }
            mPresenter.updateInfo(map)
        }
        when (type) {
            "1" -> {
                mTitleBar.setTitle("修改手机")
                mTvModifyHint.text = "手机号码"
                mEtModify.hint = "请输入手机号码"
            }
            "3" -> {
                mTitleBar.setTitle("修改昵称")
                mTvModifyHint.text = "昵称"
                mEtModify.hint = "请输入昵称"
                // Limits nickname input to 10 characters as it is typed.
                mEtModify.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
            }
            "2" -> {
                mTitleBar.setTitle("修改身份证号")
                mTvModifyHint.text = "身份证号"
                mEtModify.hint = "请输入身份证号"
            }
        }
    }

    override fun initPresenterAndView() {
        mPresenter = ModifyInfoPresenter()
        mPresenter.attachView(this)
    }

    override fun onSuccess(any: Any) {
        when (type) {
            "1" -> {
                // If account is null, nothing is changed here, but the user is still saved below.
                user.account?.phone = mEtModify.text.toString()
            }
            "2" -> {
                user.account?.idNumber = mEtModify.text.toString()
            }
            "3" -> {
                user.account?.nickname = mEtModify.text.toString()
            }
        }
        // The updated user is saved before the event is posted.
        SPStaticUtils.put("userInfo", JsonUtils.object2Json(user))
        LiveEventBus.get<Int>("BUS_ME_USER").post(1)
        finish()
    }
}
