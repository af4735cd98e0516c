/*
 * Parameterless callback that BaseRegisterView.onReset invokes when one is set.
 */
package com.quanebex.usercenter.widget.listener;

public interface OnResetListener {

    void onReset();

}
