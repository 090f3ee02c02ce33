/*
 * Caps a RecyclerView's height at maxHeightPx, which is set in code. When the cap is positive,
 * onMeasure replaces the parent's height spec with AT_MOST that cap, so shorter content wraps and
 * taller content scrolls. Zero or a negative value keeps the parent's spec.
 */
package com.velleno.p6slite.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * android:minHeight 生效
 * android:maxHeight 无效
 * */
class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var maxHeightPx: Int = 0
        set(value) {
            if (field != value) {
                field = value
                // A relayout is requested only on a real change, so the new cap gets measured.
                requestLayout()
            }
        }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val adjustedHeight = if (maxHeightPx > 0) {
            MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST)
        } else {
            heightSpec
        }
        super.onMeasure(widthSpec, adjustedHeight)
    }
}
