package cn.quanebex.dialoglib.bottomSheet

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.quanebex.baselib.R

/**
 * Sheet that rises from the bottom of the screen; a touch outside or back closes it.
 */
class BottomSheetDialog(context: Context) : Dialog(context, R.style.base_dialog_bottom_sheet) {

    override fun show() {
        super.show()
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun interface OnSheetItemClickListener {
        fun onClick(dialog: BottomSheetDialog, itemView: View)
    }

    /**
     * Grid of icon + label items, [ITEMS_PER_ROW] to a row. Each item's view carries its tag.
     * The style of an item picks its line: [FIRST_LINE] or [SECOND_LINE].
     */
    class BottomGridSheetBuilder(private val context: Context) {

        private class Item(val icon: Int, val text: String, val tag: Int)

        private val firstLine = ArrayList<Item>()
        private val secondLine = ArrayList<Item>()
        private var listener: OnSheetItemClickListener? = null

        fun addItem(@DrawableRes icon: Int, text: String, tag: Int, style: Int): BottomGridSheetBuilder {
            (if (style == SECOND_LINE) secondLine else firstLine).add(Item(icon, text, tag))
            return this
        }

        fun setOnSheetItemClickListener(listener: OnSheetItemClickListener): BottomGridSheetBuilder {
            this.listener = listener
            return this
        }

        fun build(): BottomSheetDialog {
            val dialog = BottomSheetDialog(context)
            val content = LinearLayout(context)
            content.orientation = LinearLayout.VERTICAL
            content.setBackgroundResource(R.color.white)
            for (line in listOf(firstLine, secondLine)) {
                line.chunked(ITEMS_PER_ROW).forEach { row -> content.addView(makeRow(dialog, row, content)) }
            }
            dialog.setContentView(content)
            dialog.setCanceledOnTouchOutside(true)
            return dialog
        }

        private fun makeRow(dialog: BottomSheetDialog, items: List<Item>, parent: ViewGroup): View {
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            val inflater = LayoutInflater.from(context)
            for (i in 0 until ITEMS_PER_ROW) {
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                // Empty cells keep the items of a short row at the grid's column width.
                val item = items.getOrNull(i)
                if (item == null) {
                    row.addView(View(context), params)
                    continue
                }
                val itemView = inflater.inflate(R.layout.base_dialog_sheet_item, parent, false)
                itemView.findViewById<ImageView>(R.id.base_sheet_item_icon).setImageResource(item.icon)
                itemView.findViewById<TextView>(R.id.base_sheet_item_text).text = item.text
                itemView.tag = item.tag
                itemView.setOnClickListener { v -> listener?.onClick(dialog, v) }
                row.addView(itemView, params)
            }
            return row
        }
    }

    companion object {
        private const val FIRST_LINE = 0
        private const val SECOND_LINE = 1
        private const val ITEMS_PER_ROW = 4
    }
}
