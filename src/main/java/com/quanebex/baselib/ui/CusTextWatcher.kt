package com.quanebex.baselib.ui

import android.text.Editable
import android.text.TextWatcher

/**
 * TextWatcher with no-op callbacks, so a subclass overrides only the one it needs.
 */
open class CusTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
