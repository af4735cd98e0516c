package com.quanebex.baselib

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.utils.AppUtils
import com.quanebex.baselib.utils.Utils
import com.quanebex.baselib.widget.MyRefreshLottieHeader
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // The utils read the app context, so this comes first.
        Utils.init(this)
        if (AppUtils.isAppDebug()) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        ARouter.init(this)
        // The stored server address must be in place before RetrofitFactory is first built.
        BaseUrls().changeBaseUrl()
        // HomeFragment casts the header to MyRefreshLottieHeader, which has only a code constructor.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> MyRefreshLottieHeader(context) }
        // Without a footer SmartRefreshLayout never loads more pages.
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
    }
}
