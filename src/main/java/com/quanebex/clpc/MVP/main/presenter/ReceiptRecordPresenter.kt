/*
 * Presenter bound to the generic BaseView, with no members of its own.
 */
package com.quanebex.clpc.MVP.main.presenter

import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.baselib.ui.base.BaseView

class ReceiptRecordPresenter: BasePresenter<BaseView>() {
}
