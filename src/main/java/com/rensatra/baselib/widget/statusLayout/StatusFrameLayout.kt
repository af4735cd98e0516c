package com.rensatra.baselib.widget.statusLayout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.quanebex.baselib.R

/**
 * Holds a screen's content and lays an empty-state or network-error view over it.
 * The state view takes no touches, so the content under it (e.g. a pull-to-refresh list) can
 * still be pulled to load again.
 */
class StatusFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var statusView: View? = null

    fun showEmpty() {
        showStatus(R.drawable.base_status_empty, R.string.base_status_empty)
    }

    fun showNetWorkError() {
        showStatus(R.drawable.base_status_network_error, R.string.base_status_network_error)
    }

    fun showContent() {
        statusView?.visibility = View.GONE
    }

    private fun showStatus(icon: Int, text: Int) {
        val view = statusView ?: LayoutInflater.from(context)
            .inflate(R.layout.base_status_view, this, false).also {
                statusView = it
                addView(it)
            }
        view.findViewById<ImageView>(R.id.base_status_icon).setImageResource(icon)
        view.findViewById<TextView>(R.id.base_status_text).setText(text)
        view.visibility = View.VISIBLE
        view.bringToFront()
    }
}
