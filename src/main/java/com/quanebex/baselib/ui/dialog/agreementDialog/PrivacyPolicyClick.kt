package com.quanebex.baselib.ui.dialog.agreementDialog

import android.content.Context
import android.text.style.ClickableSpan
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.quanebex.baselib.network.BaseUrls

/**
 * 隐私政策点击：打开隐私政策页面
 */
class PrivacyPolicyClick(private val context: Context) : ClickableSpan() {

    override fun onClick(widget: View) {
        ARouter.getInstance()
            .build("/main/webview")
            .withString("url", BaseUrls.base_h5_url + "secret.html")
            .withString("title", "隐私政策")
            .navigation(context)
    }
}
