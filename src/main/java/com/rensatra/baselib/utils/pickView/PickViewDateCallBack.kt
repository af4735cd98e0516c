/*
 * Receives the moment the user picked in PickViewUtils.getDate's dialogs.
 */
package com.rensatra.baselib.utils.pickView

import java.util.Date

interface PickViewDateCallBack {
    fun onCallBack(selectDate: Date)
}
