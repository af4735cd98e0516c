/*
 * Builds a translucent full-screen Dialog whose dimmed FrameLayout root holds either a bottom
 * sheet of cards or a centered card, depending on style. The init block turns the destructive and
 * other labels into (text, position, color) triples numbered in that order, then one of the two
 * builders lays them out with an optional header and cancel button. Each button dismisses the
 * dialog before calling the listener with its position, with -1 for cancel. setCancelable and
 * setBackEnable return this, so they can be chained before show.
 */
package com.quanebex.baselib.widget.alertView

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.quanebex.baselib.utils.DensityUtils

/**
 * 提示框：Alert 居中弹出，ActionSheet 从底部弹出。
 * 点击按钮先关闭，再回调 position：destructive 从0开始，接着 others，取消为-1。
 */
class AlertView(
    title: String?,
    msg: String?,
    cancel: String?,
    destructive: Array<String>?,
    others: Array<String>?,
    private val context: Context,
    style: Style,
    private val onItemClickListener: OnItemClickListener
) {

    enum class Style { ActionSheet, Alert }

    /**
     * The translucent theme lets rootView's dim color show over the screen behind the dialog.
     */
    private val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
    private val rootView = FrameLayout(context)

    /** 点击外部是否关闭 */
    private var isCancelable = false

    init {
        val items = ArrayList<Triple<String, Int, Int>>()
        // items.size is read before each add, so positions run on across both arrays: destructive
        // [A] and others [B, C] give A=0, B=1, C=2.
        destructive?.forEach { items.add(Triple(it, items.size, Color.parseColor("#FF3B30"))) }
        others?.forEach { items.add(Triple(it, items.size, Color.parseColor("#007AFF"))) }

        rootView.setBackgroundColor(Color.parseColor("#66000000"))
        // A tap on the dim area dismisses only after setCancelable(true), and in that case the
        // listener is not called.
        rootView.setOnClickListener {
            if (isCancelable) dismiss()
        }
        if (style == Style.ActionSheet) {
            initActionSheet(title, msg, cancel, items)
        } else {
            initAlert(title, msg, cancel, items)
        }
        dialog.setContentView(rootView)
    }

    /**
     * Stacks, at the bottom with an 8 margin all round, one card holding the header and the items,
     * and below it a separate card for cancel.
     */
    private fun initActionSheet(title: String?, msg: String?, cancel: String?, items: List<Triple<String, Int, Int>>) {
        val margin = dp(8f)
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        // A clickable container takes the taps itself, so they do not reach rootView's outside-tap
        // handler.
        content.isClickable = true
        val contentParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        contentParams.setMargins(margin, margin, margin, margin)
        rootView.addView(content, contentParams)

        val card = createCard()
        addHeader(card, title, msg)
        for (item in items) {
            // childCount counts the header and earlier buttons, so a divider goes between any two
            // parts but never above the first one.
            if (card.childCount > 0) addDivider(card, LinearLayout.VERTICAL)
            card.addView(createButton(item.first, item.second, item.third, false), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(56f)))
        }
        // A card with no header and no items is left out, and the cancel card then gets no top
        // gap.
        if (card.childCount > 0) content.addView(card)

        if (cancel != null) {
            val cancelCard = createCard()
            cancelCard.addView(createButton(cancel, -1, Color.parseColor("#333333"), true), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(56f)))
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            if (card.childCount > 0) params.topMargin = margin
            content.addView(cancelCard, params)
        }
    }

    private fun initAlert(title: String?, msg: String?, cancel: String?, items: List<Triple<String, Int, Int>>) {
        val card = createCard()
        card.isClickable = true
        // 80% of the screen width, e.g. 864 px on a screen 1080 px wide.
        val width = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
        rootView.addView(card, FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addHeader(card, title, msg)

        val buttons = ArrayList<Triple<String, Int, Int>>()
        val cancelItem = cancel?.let { Triple(it, -1, Color.parseColor("#333333")) }
        // Only exactly one item together with cancel gives the side-by-side row; cancel with two
        // items gives three stacked rows with cancel last.
        if (cancelItem != null && items.size == 1) {
            // 两个按钮时横排，取消在左
            buttons.add(cancelItem)
            buttons.addAll(items)
            if (card.childCount > 0) addDivider(card, LinearLayout.VERTICAL)
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            for ((index, item) in buttons.withIndex()) {
                if (index > 0) addDivider(row, LinearLayout.HORIZONTAL)
                // Width 0 with weight 1 splits the row evenly; position -1 marks cancel, which is
                // drawn bold.
                row.addView(createButton(item.first, item.second, item.third, item.second == -1), LinearLayout.LayoutParams(0, dp(48f), 1f))
            }
            card.addView(row)
        } else {
            buttons.addAll(items)
            // In the stacked layout cancel always comes after every other button.
            if (cancelItem != null) buttons.add(cancelItem)
            for (item in buttons) {
                if (card.childCount > 0) addDivider(card, LinearLayout.VERTICAL)
                card.addView(createButton(item.first, item.second, item.third, item.second == -1), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48f)))
            }
        }
    }

    private fun addHeader(card: LinearLayout, title: String?, msg: String?) {
        // With neither text there is no header, so the first button sits at the top edge of the
        // card.
        if (title == null && msg == null) return
        val header = LinearLayout(context)
        header.orientation = LinearLayout.VERTICAL
        header.gravity = Gravity.CENTER_HORIZONTAL
        val padding = dp(16f)
        header.setPadding(padding, padding, padding, padding)
        if (title != null) {
            val titleView = TextView(context)
            titleView.text = title
            titleView.gravity = Gravity.CENTER
            titleView.setTextColor(Color.parseColor("#333333"))
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            titleView.setTypeface(null, Typeface.BOLD)
            header.addView(titleView)
        }
        if (msg != null) {
            val msgView = TextView(context)
            msgView.text = msg
            msgView.gravity = Gravity.CENTER
            msgView.setTextColor(Color.parseColor("#666666"))
            msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            if (title != null) params.topMargin = dp(8f)
            header.addView(msgView, params)
        }
        card.addView(header)
    }

    private fun createCard(): LinearLayout {
        val card = LinearLayout(context)
        card.orientation = LinearLayout.VERTICAL
        val bg = GradientDrawable()
        bg.setColor(Color.WHITE)
        // The corner radius is the 10 value from dp, turned into a float for GradientDrawable.
        bg.cornerRadius = dp(10f).toFloat()
        card.background = bg
        return card
    }

    private fun createButton(text: String, position: Int, color: Int, bold: Boolean): TextView {
        val button = TextView(context)
        button.text = text
        button.gravity = Gravity.CENTER
        button.setTextColor(color)
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        if (bold) button.setTypeface(null, Typeface.BOLD)
        // dismiss runs first, so the dialog is already closing when the listener runs; the
        // listener gets this AlertView as its first argument.
        button.setOnClickListener {
            dismiss()
            onItemClickListener.onItemClick(this, position)
        }
        return button
    }

    /**
     * Dividers are a fixed 1 px thick; VERTICAL draws a full-width line in a vertical parent,
     * HORIZONTAL a full-height line in a row.
     */
    private fun addDivider(parent: LinearLayout, orientation: Int) {
        val divider = View(context)
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"))
        val params = if (orientation == LinearLayout.VERTICAL) {
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
        } else {
            LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT)
        }
        parent.addView(divider, params)
    }

    private fun dp(value: Float): Int = DensityUtils.dp2px(context, value)

    /**
     * 点击外部区域是否关闭
     */
    fun setCancelable(isCancelable: Boolean): AlertView {
        this.isCancelable = isCancelable
        return this
    }

    /**
     * 返回键是否关闭
     */
    fun setBackEnable(isBackEnable: Boolean): AlertView {
        // Passed to Dialog.setCancelable, which governs the back key; it is separate from
        // isCancelable, which only rootView's tap handler reads.
        dialog.setCancelable(isBackEnable)
        return this
    }

    fun show() {
        // Guarded so that a repeated call while the dialog is visible does nothing.
        if (!dialog.isShowing) dialog.show()
    }

    private fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }
}
