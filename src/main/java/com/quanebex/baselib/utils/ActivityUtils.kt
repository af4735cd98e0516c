package com.quanebex.baselib.utils

object ActivityUtils {

    /**
     * Finishes every live activity, newest first.
     */
    @JvmStatic
    fun finishAllActivities() {
        Utils.activities.toList().asReversed().forEach {
            if (!it.isFinishing) it.finish()
        }
    }
}
