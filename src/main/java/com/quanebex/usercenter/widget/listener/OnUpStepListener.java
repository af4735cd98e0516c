/*
 * Callback for going back a step, given the triggering view.
 */
package com.quanebex.usercenter.widget.listener;

import android.view.View;

public interface OnUpStepListener {
    void onUpStep(View v);
}
