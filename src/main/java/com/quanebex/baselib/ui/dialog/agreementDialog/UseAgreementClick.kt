package com.quanebex.baselib.ui.dialog.agreementDialog

import android.content.Context
import android.text.style.ClickableSpan
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.quanebex.baselib.network.BaseUrls

/**
 * 用户协议点击：打开用户协议页面
 */
class UseAgreementClick(private val context: Context) : ClickableSpan() {

    override fun onClick(widget: View) {
        ARouter.getInstance()
            .build("/main/webview")
            .withString("url", BaseUrls.base_h5_url + "agreement.html")
            .withString("title", "用户协议")
            .navigation(context)
    }
}
