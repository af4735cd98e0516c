/*
 * Runs a ValueAnimator from 0 to 1 over the given milliseconds, storing each frame's value in
 * phaseX before forwarding that frame to the listener.
 */
package com.quanebex.baselib.widget.histogram.animation

import android.animation.ValueAnimator

/**
 * 图表动画：phaseX在动画中从0变到1，每帧回调listener
 */
class ChartAnimator(private val listener: ValueAnimator.AnimatorUpdateListener) {

    /**
     * Starts at 1, the same value it reaches when an animation ends.
     */
    var phaseX: Float = 1f

    fun animateX(durationMillis: Int) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = durationMillis.toLong()
        animator.addUpdateListener {
            phaseX = it.animatedValue as Float
            listener.onAnimationUpdate(it)
        }
        animator.start()
    }
}
