/*
 * View contract for run information that adds nothing to BaseView.
 */
package com.quanebex.mainlib.mvp.view

import com.quanebex.baselib.ui.base.BaseView

interface RunInfoView : BaseView
