/*
 * Shows a full-screen popup with one scrolling wheel per Data entry, laid out side by side in the
 * ll_wheel container. Each wheel's adapter turns a position into min plus that position,
 * zero-padded to two digits and followed by the entry's type as its label. Scrolling a wheel
 * stores the reported value in selInfo under that entry's type, then calls changeCallback with the
 * type. Submit sends the callback the current positions of all wheels in child order and closes.
 * The positions count from each Value's min, not the displayed numbers.
 */
package com.velleno.p6slite.kotlin.module.time_setting.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.children
import com.velleno.p6slite.R
import com.velleno.p6slite.adapter.WheelAdapter
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.view.WheelView
import java.text.DecimalFormat

class WheelPopupWindow(
    context: Activity,
    val data: List<Data>,
    val title: Int = R.string.dev_timing_time,
    val callback: (List<Int>) -> Unit
) : PopupWindow(context) {
    val root: View by lazy { View.inflate(context, R.layout.dialog_wheel, null) }
    private val llWheel: LinearLayout by lazy { root.findViewById(R.id.ll_wheel) }
    private val tvCancel: TextView by lazy { root.findViewById(R.id.tv_cancel) }
    private val tvSubmit: TextView by lazy { root.findViewById(R.id.tv_submit) }
    /**
     * Defaults to a no-op, so wheel changes before setChangeCallback is called are only recorded
     * in selInfo.
     */
    private var changeCallback: (String) -> Unit = {  }
    val selInfo = HashMap<String, Int>()

    fun setChangeCallback(callback: (String) -> Unit) {
        changeCallback = callback
    }

    /**
     * Swaps in a new range for the wheel at the given child position. An index with no child
     * throws on the cast.
     */
    fun setNewValue(index: Int, key: String, value: Value) {
        val view = llWheel.getChildAt(index) as WheelView
        view.adapter = CurWheelPopupAdapter(key, value)
    }

    init {
        contentView = root
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        animationStyle = R.style.no_anim
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#66000000")))
        isOutsideTouchable = true

        // Clears any views from the layout so that child positions match the indices of data,
        // which the change listeners and setNewValue rely on.
        llWheel.removeAllViews()
        data.forEach { item ->
            val wheelView = WheelView(context)
            val value = item.value
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                value.weight
            )
            llWheel.addView(wheelView)
            wheelView.layoutParams = params
            wheelView.adapter = CurWheelPopupAdapter(item.type, value)
            wheelView.setCyclic(true)
            // 设置默认时间
            wheelView.currentItem = value.default - value.min
            wheelView.TEXT_SIZE = context.resources.getDimensionPixelSize(R.dimen.font_size_4)
        }

        llWheel.children.forEachIndexed { index, view ->
            (view as WheelView).addChangingListener { _, _, newValue ->
                selInfo[data[index].type] = newValue
                changeCallback.invoke(data[index].type)
            }
        }

        tvCancel.click { dismiss() }
        tvSubmit.click {
            // These are positions, not values. With min 1, the displayed "05" gives 4.
            val list = llWheel.children.map { (it as WheelView).currentItem }.toList()
            callback(list)
            dismiss()
        }
    }

    class CurWheelPopupAdapter(
        private val label: String,
        private val value: Value
    ) : WheelAdapter() {
        override fun getItem(index: Int): String? {
            return if (index >= 0) {
                // The modulo wraps positions past the end for the cyclic wheel. For example, with
                // min 0 and max 23 there are 24 items, so position 25 shows 1.
                val currentItem = value.min + (index % itemsCount)
                value.getFormat(currentItem, label)
            } else {
                null
            }
        }

        override fun getItemsCount(): Int = value.max - value.min + 1

        override fun getMaximumLength(): Int = 10
    }

    open class Value(
        val min: Int,
        val max: Int,
        val weight: Float = 1f,
        val default: Int = 0
    ) {
        open fun getFormat(count: Int, label: String): String {
            // Pads to at least two digits: 5 becomes "05", while 123 stays "123".
            return "${DecimalFormat("00").format(count)}${label}"
        }
    }

    class Data(
        val type: String,
        val value: Value
    )
}
