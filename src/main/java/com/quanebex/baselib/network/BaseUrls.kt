/*
 * Keeps the server base addresses as shared companion state and builds file URLs from the current
 * base, so changeBaseUrl must run first for a stored override to apply.
 */
package com.quanebex.baselib.network

import com.quanebex.baselib.utils.SPUtils
import com.quanebex.baselib.utils.StringUtils

class BaseUrls {
    fun changeBaseUrl(){
        val url = SPUtils.getInstance().getString("baseUrl")
        // An empty or missing stored value keeps the current base.
        if (!StringUtils.isEmpty(url)){
            base_url = url
        }
    }
    fun getFileUrl(url : String): String {
        // For example, "a.png" yields the base followed by "filePath/a.png".
        return  base_url+"filePath/"+url
    }
    companion object {
        val ICS = "ics-app"
        val ICS_TEST = "ics-app"
        val ICS_COMMON = "ics-commons"
        val ICS_LOGIN = "cec-system-manager"
        val ICS_FILE = "cec-file"
        var base_url = "https://api.example:1009/"
        val ICS_APP_CENTER = "app-center"
        var base_h5_url = "https://api.example:1011/app_h5/"
    }

}
