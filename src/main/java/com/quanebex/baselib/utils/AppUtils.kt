package com.quanebex.baselib.utils

import android.content.pm.ApplicationInfo

object AppUtils {

    @JvmStatic
    fun isAppDebug(): Boolean {
        return Utils.getApp().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /**
     * Returns "" when the version cannot be read.
     */
    @JvmStatic
    fun getAppVersionName(): String {
        return try {
            val app = Utils.getApp()
            app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun getAppName(): String {
        val app = Utils.getApp()
        return app.applicationInfo.loadLabel(app.packageManager).toString()
    }

    @JvmStatic
    fun getAppPackageName(): String {
        return Utils.getApp().packageName
    }
}
