/*
 * Lets the user edit the stored base URL. The field is prefilled from BaseUrls.base_url. Saving
 * validates the text, stores it under "baseUrl", calls changeBaseUrl, rebuilds both Retrofit
 * factories and closes the screen.
 */
package com.quanebex.usercenter

import com.rensatra.baselib.ext.clickWithTrigger
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.network.RetrofitFactory
import com.quanebex.baselib.network.RetrofitFactoryFile
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.baselib.utils.SPUtils
import kotlinx.android.synthetic.main.activity_domain_change.*
import okhttp3.HttpUrl

/**
 * Debug-only server address screen, opened by a long press on the login logo.
 */
class DomainChangeActivity : BaseMVPActivity<BasePresenter<BaseView>>() {

    override fun initLayout(): Int = R.layout.activity_domain_change

    override fun initPresenterAndView() {
        mPresenter = BasePresenter()
        mPresenter.attachView(this)
    }

    override fun initView() {
        initTitleBar(mTitleBar, "服务器地址")
        mEtBaseUrl.setText(BaseUrls.base_url)
    }

    override fun initListener() {
        mBtnSave.clickWithTrigger {
            // Retrofit needs a base URL that ends with "/".
            val url = mEtBaseUrl.text.toString().trim().let { if (it.endsWith("/")) it else "$it/" }
            // HttpUrl.parse returns null for text without an http or https scheme, so such input
            // stops here with a toast.
            if (HttpUrl.parse(url) == null) return@clickWithTrigger toast("请输入正确的服务器地址")
            SPUtils.getInstance().put("baseUrl", url)
            BaseUrls().changeBaseUrl()
            RetrofitFactory.getInstance().restoreRetrofit()
            RetrofitFactoryFile.getInstance().restoreRetrofit()
            finish()
        }
    }

    /**
     * Nothing on this screen calls the presenter, so this stays empty.
     */
    override fun onSuccess(any: Any) {
    }
}
