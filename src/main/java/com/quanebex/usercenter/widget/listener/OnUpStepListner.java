package com.quanebex.usercenter.widget.listener;

import android.view.View;

public interface OnUpStepListner {
    /**
     * Gets only the view, unlike OnNextStepListener, which also passes the register view.
     */
    void onUpStep(View v);
}
