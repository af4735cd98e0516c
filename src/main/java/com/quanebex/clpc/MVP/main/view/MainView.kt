/*
 * Adds no methods to BaseView; it only gives this view its own type.
 */
package com.quanebex.clpc.MVP.main.view

import com.quanebex.baselib.ui.base.BaseView

interface MainView : BaseView
