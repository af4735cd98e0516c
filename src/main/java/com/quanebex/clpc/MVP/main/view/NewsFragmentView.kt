/*
 * Extends BaseStatusView with two callbacks, one taking a count as text and one taking an updated
 * News item.
 */
package com.quanebex.clpc.MVP.main.view

import com.quanebex.baselib.ui.base.BaseStatusView
import com.rensatra.usercenter.data.protocol.News

interface NewsFragmentView : BaseStatusView {
    fun newsCount(count: String)
    fun updateSuccess(news: News)
}
