/*
 * Presenter for NewsFragmentView that holds a MainServiceImpl but defines no requests of its own.
 */
package com.quanebex.clpc.MVP.main.presenter

import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.clpc.MVP.main.view.NewsFragmentView
import com.quanebex.mainlib.data.impl.MainServiceImpl

class NewsFragmentPresenter: BasePresenter<NewsFragmentView>() {
    private val service: MainServiceImpl = MainServiceImpl()
}
