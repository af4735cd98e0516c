/*
 * Marker view interface that adds nothing beyond the BaseView callbacks.
 */
package com.quanebex.entrancelib.mvp.view

import com.quanebex.baselib.ui.base.BaseView

interface HVACView : BaseView
