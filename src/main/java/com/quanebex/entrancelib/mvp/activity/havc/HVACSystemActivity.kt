/*
 * Screen for the HVAC system that inflates its layout and attaches an HVACPresenter; its view
 * callbacks and setup hooks have empty bodies.
 */
package com.quanebex.entrancelib.mvp.activity.havc

import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.mvp.presenter.HVACPresenter
import com.quanebex.entrancelib.mvp.view.HVACView

class HVACSystemActivity : BaseMVPActivity<HVACPresenter>(), HVACView {
    /**
     * Whatever the presenter delivers here is ignored.
     */
    override fun onSuccess(any: Any) {

    }

    /**
     * Inflating this layout and attaching the presenter are the only behaviour.
     */
    override fun initLayout(): Int {
        return R.layout.entrance_activity_hvac_system
    }

    override fun initPresenterAndView() {
        mPresenter = HVACPresenter()
        mPresenter.attachView(this)
    }

    override fun initView() {

    }

    override fun initListener() {


    }
}
