/*
 * Shows a list screen with a user agreement entry and a privacy policy entry. Tapping either one
 * opens the in-app web view route with a page under the H5 base address and a title.
 */
package com.quanebex.mainlib.mvp.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.clpc.MVP.main.presenter.MySettingPresenter
import com.quanebex.mainlib.R
import kotlinx.android.synthetic.main.main_activity_agreement_list.*

class AgreementListActivity : BaseMVPActivity<MySettingPresenter>(), BaseView {

    // The layout supplies mTitleBar and the two entry views used below.
    override fun initLayout(): Int {
        return R.layout.main_activity_agreement_list
    }

    // This screen handles no presenter result, so this callback does nothing.
    override fun onSuccess(any: Any) {
    }

    override fun initView() {
        initTitleBar(mTitleBar, "协议列表")
    }

    // Creates the presenter and attaches this screen as its view.
    override fun initPresenterAndView() {
        mPresenter = MySettingPresenter()
        mPresenter.attachView(this)
    }

    override fun initListener() {
        // Both entries build the same "/main/webview" route. They differ only in the page file
        // appended to base_h5_url and in the title extra.
        mMVUserAgreement.setOnClickListener {
            ARouter.getInstance()
                    .build("/main/webview")
                    .withString("url", BaseUrls.base_h5_url + "agreement.html")
                    .withString("title", "用户协议")
                    .navigation()
        }

        mMVPrivacyAgreement.setOnClickListener {
            ARouter.getInstance()
                    .build("/main/webview")
                    .withString("url", BaseUrls.base_h5_url + "secret.html")
                    .withString("title", "隐私政策")
                    .navigation()
        }
    }
}
