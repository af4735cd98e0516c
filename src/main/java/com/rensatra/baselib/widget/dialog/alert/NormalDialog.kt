/*
 * Shows an alert whose texts, buttons and cancel behaviour are gathered by Builder and read only
 * in onCreate, which runs during the first show(). Builder.show makes the dialog, applies
 * cancelable to both back and touch-outside, and shows it. onCreate then inflates the layout,
 * sizes the window and binds each text and button. A button with no listener dismisses the dialog.
 * A button with a listener passes the dialog to it and leaves closing it to that listener.
 */
package com.rensatra.baselib.widget.dialog.alert

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quanebex.baselib.R

/**
 * Alert with a title, a message, a positive button and an optional negative one.
 * Made through [Builder].
 */
class NormalDialog private constructor(context: Context, private val builder: Builder) :
    Dialog(context, R.style.base_dialog_normal) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_dialog_normal)
        // The width is 80% of the screen, truncated by toInt: 1080 px gives 864 px. The height
        // wraps the content.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT)

        val title = findViewById<TextView>(R.id.base_dialog_title)
        title.text = builder.title
        // Null and empty titles both hide the title row.
        title.visibility = if (TextUtils.isEmpty(builder.title)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.base_dialog_message).text = builder.message

        val positive = findViewById<TextView>(R.id.base_dialog_positive)
        positive.text = builder.positiveText
        positive.setOnClickListener { v ->
            val listener = builder.positiveListener
            if (listener != null) listener.onClick(this, v) else dismiss()
        }

        // Without a negative text there is no negative button.
        val negative = findViewById<TextView>(R.id.base_dialog_negative)
        // Only null counts as absent, so an empty string still shows an empty negative button.
        val hasNegative = builder.negativeText != null
        negative.visibility = if (hasNegative) View.VISIBLE else View.GONE
        // The button divider is shown and hidden together with the negative button.
        findViewById<View>(R.id.base_dialog_button_divider).visibility = negative.visibility
        negative.text = builder.negativeText
        negative.setOnClickListener { v ->
            val listener = builder.negativeListener
            if (listener != null) listener.onClick(this, v) else dismiss()
        }
    }

    /**
     * Holds the values the dialog reads when it is created. Each setter returns the builder, so
     * calls chain.
     */
    class Builder(private val context: Context) {
        internal var title: String? = null
        internal var message: String? = null
        internal var cancelable = true
        internal var positiveText: String? = null
        internal var negativeText: String? = null
        internal var positiveListener: OnPositiveClickListener? = null
        internal var negativeListener: OnNegativeClickListener? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setMessage(message: String) = apply { this.message = message }

        /** false: neither back nor a touch outside closes the dialog. */
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setPositiveText(text: String) = apply { positiveText = text }

        fun setNegativeText(text: String?) = apply { negativeText = text }

        fun setOnPositiveClickListener(listener: OnPositiveClickListener) = apply { positiveListener = listener }

        fun setOnNegativeClickListener(listener: OnNegativeClickListener) = apply { negativeListener = listener }

        /**
         * Each call makes a new dialog from this builder. The builder's fields are read during
         * dialog.show(), so changes made to the builder afterwards do not reach that dialog.
         */
        fun show(): NormalDialog {
            val dialog = NormalDialog(context, this)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelable)
            dialog.show()
            return dialog
        }
    }
}
