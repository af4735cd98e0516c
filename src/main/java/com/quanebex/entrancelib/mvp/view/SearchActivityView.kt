/*
 * View contract for reporting per-position control results together with the checked state.
 */
package com.quanebex.entrancelib.mvp.view

import com.quanebex.baselib.ui.base.BaseStatusView

interface SearchActivityView : BaseStatusView{
    fun controlSuccess(position: Int, isChecked: Boolean)
    fun controlFailure(position: Int, isChecked: Boolean)
}
