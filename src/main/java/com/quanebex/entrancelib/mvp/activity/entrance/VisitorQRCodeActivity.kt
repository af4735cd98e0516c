/*
 * Shows a web page, the visitor or Bluetooth door QR code, in a WebView and lets the user share
 * its link to WeChat. launch passes url, title and phone as extras, and onCreate reads them and
 * sets up the title bar. initView then configures the WebView and loads url. Because onResume also
 * calls initView, the page is reconfigured and reloaded each time the screen comes back to the
 * foreground, and on first start it loads twice. The share button opens a grid sheet whose item
 * tags, 0, 1 and 2, choose the WeChat scene in shareWeiChat.
 */
package com.quanebex.entrancelib.mvp.activity.entrance

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings

import cn.quanebex.dialoglib.bottomSheet.BottomSheetDialog

import com.rensatra.baselib.helper.StatusBarHelper
import com.rensatra.baselib.ui.base.BaseActivity
import com.quanebex.baselib.utils.ImageUtils
import com.quanebex.baselib.utils.LogUtils
import com.quanebex.baselib.utils.StringUtils
import com.quanebex.entrancelib.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.entrance_activity_visitor_qrcode.*

/**
 * @Description: 访客二维码、蓝牙门禁二维码页面
 */
class VisitorQRCodeActivity : BaseActivity() {

    private var title: String? = null
    private lateinit var phone: String
    private lateinit var url: String

    // These three values serve both as the sheet item tags and as the scene selector in
    // shareWeiChat, so they must stay distinct.
    private var TAG_SHARE_WECHAT_FRIEND = 0   // 分享给微信好友
    val TAG_SHARE_WECHAT_MOMENT = 1  // 分享到微信朋友圈
    val TAG_SHARE_WECHAT_FAVORATE = 2  // 添加到微信收藏


    companion object {
        const val APP_ID = "YOUR_WECHAT_APP_ID"
        /**
         * Starts nothing when StringUtils.isEmpty reports url as empty. title and phone are passed
         * through without any check.
         */
        fun launch(context: Context, url: String, strTitle: String,phone: String) {
            if (StringUtils.isEmpty(url)) {
                return
            }
            val intent = Intent(context, VisitorQRCodeActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", strTitle)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.entrance_activity_visitor_qrcode)
        mTitleBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The right-hand share button is the only way into the WeChat target sheet.
        mTitleBar.addRightImageButton(R.mipmap.icon_share, R.id.rightViewId).setOnClickListener { showShareSelectDialog() }
        StatusBarHelper.setStatusBarLightMode(this)
        // A missing "url" or "phone" extra becomes an empty string. Only "title" may stay null.
        url = intent.getStringExtra("url") ?: ""
        LogUtils.e(url)
        title = intent.getStringExtra("title")
        phone = intent.getStringExtra("phone") ?: ""

        // The title bar text is set only when a title extra was passed.
        title?.let { mTitleBar.setTitle(it) }

        initView()
    }

    override fun onResume() {
        super.onResume()
        initView()
    }

    fun getTAG_SHARE_WECHAT_FRIEND(): Int {
        return TAG_SHARE_WECHAT_FRIEND
    }

    private fun showShareSelectDialog() {
        BottomSheetDialog.BottomGridSheetBuilder(mContext)
                .addItem(R.drawable.icon_more_operation_share_friend, getString(R.string.entrance_share_wechat), TAG_SHARE_WECHAT_FRIEND, 0)
                .addItem(R.drawable.icon_wechat_friend, "朋友圈", TAG_SHARE_WECHAT_MOMENT, 0)
                .addItem(R.drawable.icon_wechat_favorate, "收藏", TAG_SHARE_WECHAT_FAVORATE, 0)
                .setOnSheetItemClickListener { dialog, itemView ->
                    val tag = itemView.tag as Int
                    // The tapped item's tag is cast to Int and forwarded. A tag that matches none
                    // of the three constants leaves the request with no scene assigned by this
                    // code.
                    shareWeiChat(tag)
                    dialog.dismiss()
                }
                .build()
                .show()
    }

    private fun shareWeiChat(shareMode: Int) {
        // A new API object is created and registered on every share tap; it is not kept in a
        // field.
        val api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_SHARE_APP_ID");
        api.registerApp("YOUR_WECHAT_SHARE_APP_ID");

        // 初始化一个WXWebpageObject对象
        val webpage = WXWebpageObject()
        // The shared link is the same url the WebView shows. Its title is the app name and its
        // description is a fixed welcome string.
        webpage.webpageUrl = url
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(webpage)
        msg.title = getString(R.string.app_name)
        msg.description = getString(R.string.entrance_welcome_to_quanebex)

        // 缩略图使用应用 logo
        val thumb = BitmapFactory.decodeResource(resources, R.mipmap.logo)
        // The logo is scaled to 108 by 108 pixels and PNG-encoded as the message thumbnail.
        val thumbBmp = Bitmap.createScaledBitmap(thumb, 108, 108, true)
        msg.thumbData = ImageUtils.bitmap2Bytes(thumbBmp, Bitmap.CompressFormat.PNG)


        val req = SendMessageToWX.Req()
        req.message = msg
        if (shareMode == TAG_SHARE_WECHAT_FRIEND) {
            // 发送给好友
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else if (shareMode == TAG_SHARE_WECHAT_MOMENT) {
            // 发送到朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } else if (shareMode == TAG_SHARE_WECHAT_FAVORATE) {
            // 发送到 微信收藏
            req.scene = SendMessageToWX.Req.WXSceneFavorite
        }


        // Hands the finished request to the WeChat app through the API registered above.
        api.sendReq(req);
    }

    /*
 * 初始化WebView
 */
    private fun initView() {
        // Runs from onCreate and again from every onResume, so all settings are reapplied and url
        // is reloaded each time. mWebView is dereferenced with !!, so the layout must contain it.
        val webSettings = mWebView!!.settings
        webSettings.allowFileAccess = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true

        // 设置支持javascript
        webSettings.javaScriptEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE)
        webSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).path)
        webSettings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).path)
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).path)
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        webSettings.setLoadWithOverviewMode(true) // 缩放至屏幕的大小
        // This value is overwritten by the version check below. KITKAT and above keep
        // LOAD_NO_CACHE, and older versions end with LOAD_DEFAULT.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        // 定制UserAgent
        val userAgent = webSettings.userAgentString
        // Appends an app marker to the user agent the WebView currently reports, so pages can tell
        // they run inside the app.
        webSettings.userAgentString = "$userAgent App/AppName"

        webSettings.useWideViewPort = true

        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小


        // On KITKAT and above, the page is always loaded from the network, so a changed or expired
        // code never shows from the cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        } else {
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.displayZoomControls = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Images load automatically only on KITKAT and above. On older versions automatic
            // image loading is turned off.
            webSettings.loadsImagesAutomatically = true
        } else {
            webSettings.loadsImagesAutomatically = false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE; //兼容混合模式：https中夹杂的http图片可以加载，http脚本不加载
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager: CookieManager = CookieManager.getInstance();
            // On LOLLIPOP and above, pages in this WebView may set third-party cookies.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        mWebView!!.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        mWebView!!.isHorizontalScrollBarEnabled = false
        mWebView!!.isHorizontalFadingEdgeEnabled = false
        mWebView!!.isVerticalFadingEdgeEnabled = false
        mWebView!!.requestFocus()
        LogUtils.e(url)
        // When the url extra was missing, this loads the empty string set in onCreate.
        mWebView!!.loadUrl(url)
    }

}
