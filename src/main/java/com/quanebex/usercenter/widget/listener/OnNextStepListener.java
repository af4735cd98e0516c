/*
 * Callback for advancing, given the clicked view and its register view.
 */
package com.quanebex.usercenter.widget.listener;

import android.view.View;

import com.quanebex.usercenter.widget.base.BaseRegisterView;

public interface OnNextStepListener {

    void onNextStep(View v, BaseRegisterView registerView);

}
