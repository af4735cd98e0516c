/*
 * True for null or zero-length text; text of only spaces counts as not empty.
 */
package com.quanebex.baselib.utils

object StringUtils {

    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean {
        return s == null || s.isEmpty()
    }
}
