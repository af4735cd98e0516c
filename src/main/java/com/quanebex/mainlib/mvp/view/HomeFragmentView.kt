/*
 * View contract for the home fragment, delivering weather, a LightDevice list, and an
 * operation-failure signal.
 */
package com.quanebex.mainlib.mvp.view

import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.ui.base.BaseView
import com.quanebex.mainlib.data.domain.Weather

interface HomeFragmentView : BaseView {
    fun showWeather(weather: Weather?)
    fun showVideo(video: List<LightDevice>?)
    fun getOperateFailure()
}
