/*
 * Shows a web page in a WebView, with the title and URL taken from the intent; other modules reach
 * it through the "/main/webview" route or through launch. An optional "data" bundle adds a
 * right-hand title button that opens another activity with its own URL. Page loads show and hide
 * the loading dialog, and Back steps through WebView history before finishing. The
 * NewsFragmentPresenter is attached, but every NewsFragmentView callback here is empty.
 */
package com.quanebex.mainlib.mvp.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.facade.annotation.Route

import com.rensatra.baselib.helper.StatusBarHelper
import com.rensatra.usercenter.data.protocol.News
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.utils.LogUtils
import com.quanebex.clpc.MVP.main.presenter.NewsFragmentPresenter
import com.quanebex.clpc.MVP.main.view.NewsFragmentView
import com.quanebex.mainlib.R
import kotlinx.android.synthetic.main.main_activity_advertise.*

@Route(path = "/main/webview")
class AgreementActivity : BaseMVPActivity<NewsFragmentPresenter>(), NewsFragmentView {
    override fun initLayout(): Int {
        return R.layout.main_activity_advertise
    }


    override fun initPresenterAndView() {
        mPresenter = NewsFragmentPresenter()
        mPresenter.attachView(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        mTitleBar.addLeftBackImageButton().setOnClickListener {
            back()
        }
        // Runs before the title is set, so the right button is added even if no URL is present.
        initRightData()
        StatusBarHelper.setStatusBarLightMode(this)
        // If the extra is absent, url is null and is passed as is to loadUrl below.
        val url = intent.getStringExtra("url")
        LogUtils.e(url)
        val title = intent.getStringExtra("title")
        mTitleBar.setTitle(title)
        val webSettings = mWebView.settings
        // MIXED_CONTENT_NEVER_ALLOW exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上不加载https页面中的http内容
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // 设置WebView属性，能够执行Javascript脚本
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.useWideViewPort = true//设置此属性，可任意比例缩放
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.displayZoomControls = false
        webSettings.javaScriptEnabled = true
        webSettings.setAllowFileAccess(false)
        webSettings.builtInZoomControls = false
        webSettings.setSupportZoom(false)
        webSettings.loadWithOverviewMode = true
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.blockNetworkImage = false
        webSettings.setAppCacheEnabled(false)//不使用缓存
        webSettings.setDomStorageEnabled(true)
        webSettings.setDatabaseEnabled(false)
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webSettings.allowFileAccess = false
        // The page load starts before the client below is assigned.
        mWebView.loadUrl(url)
        mWebView.webViewClient = object : WebViewClient() {
            // http and https links return false, so the WebView loads them itself. Any other
            // scheme is loaded into this view with caching turned off, and the method returns
            // true.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false
                }

                view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                view.loadUrl(url)
                return true
            }

            // onPageStarted opens the dialog and onPageFinished closes it, so each page load both
            // shows and hides it.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showDialog()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideDialog()

            }
        }
    }

    @SuppressLint("CheckResult")
    private fun initRightData() {
        // Both rightTitle and clazz are needed, and if either is missing no button is added. The
        // bundle's url is optional and is forwarded even when null.
        if (!intent.hasExtra("data")) {
            return
        }
        val bundle = intent.getBundleExtra("data")
        val rightTitle = bundle.getString("rightTitle") ?: return
        val mClass = bundle.getSerializable("clazz") as Class<*>? ?: return
        val url = bundle.getString("url")
        mTitleBar.addRightTextButton(rightTitle, R.id.mRight).setOnClickListener {
            // The target activity receives the bundle's url, and rightTitle as its title.
            val intentFeedBack = Intent(mContext, mClass)
            intentFeedBack.putExtra("url", url)
            intentFeedBack.putExtra("title", rightTitle)
            startActivity(intentFeedBack)
        }
    }

    override fun initListener() {}

    // The Back key is always consumed here, so it never reaches the default handling directly.
    // back() decides whether to finish.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Walks back through WebView history first and finishes the activity only once there is
    // nothing left to go back to.
    private fun back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun newsCount(count: String) {
    }

    override fun showNetWorkError() {
    }

    override fun showEmpty() {
    }

    override fun onSuccess(any: Any) {
    }


    override fun updateSuccess(news: News) {
    }

    companion object {
        /**
         * messageId is added only when non-empty and is not read in this class. The map is stored
         * as "data", where initRightData reads it.
         */
        fun launch(context: Context, messageId: String?, url: String, title: String, map: Bundle? = null) {
            val intent = Intent(context, AgreementActivity::class.java)
            if (!TextUtils.isEmpty(messageId)) {
                intent.putExtra("messageId", messageId)
            }
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            if (map != null) {
               intent.putExtra("data", map)
            }
            context.startActivity(intent)
        }
    }
}
