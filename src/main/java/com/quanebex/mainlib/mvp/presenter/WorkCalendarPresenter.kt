/*
 * Declares a presenter for a BaseView that adds nothing to BasePresenter.
 */
package com.quanebex.mainlib.mvp.presenter

import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseView

class WorkCalendarPresenter : BasePresenter<BaseView>()
