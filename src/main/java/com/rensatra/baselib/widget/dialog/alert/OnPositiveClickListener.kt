/*
 * Positive-button handler. Once set, NormalDialog no longer dismisses itself on that click.
 */
package com.rensatra.baselib.widget.dialog.alert

import android.view.View

fun interface OnPositiveClickListener {
    fun onClick(dialog: NormalDialog, view: View)
}
