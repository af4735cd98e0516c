/*
 * Application class whose onCreate only runs BaseApplication's startup.
 */
package com.quanebex.iot

import com.quanebex.baselib.BaseApplication

class WGApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
    }
}
