/*
 * Binds HVACView to BasePresenter and adds no requests of its own.
 */
package com.quanebex.entrancelib.mvp.presenter

import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.entrancelib.mvp.view.HVACView

class HVACPresenter : BasePresenter<HVACView>()
