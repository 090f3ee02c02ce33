/*
 * Turns the largest data value into chart axis settings. The axis top is that value rounded up to
 * a multiple of 10, and never less than 10. Both builders share this top and always request five
 * labels. They differ only in how they derive the tick spacing.
 */
package com.velleno.p6slite.activity.cloud.helper

object CloudChartAxisScaleHelper {
    private const val DEFAULT_STEP = 10
    private const val SMALL_STEP = 5
    private const val MAX_LABEL_COUNT = 5
    private const val MIN_AXIS_MAXIMUM = 1 * DEFAULT_STEP


    fun build(maxValue: Int): CloudChartAxisScale {
        val axisMaximum = buildAxisMaximum(maxValue)
        val granularity = buildGranularity(axisMaximum)
        return CloudChartAxisScale(
            axisMaximum = axisMaximum.toFloat(),
            granularity = granularity.toFloat(),
            labelCount = MAX_LABEL_COUNT
        )
    }

    /**
     * 周/月云视频趋势图：坐标轴最大值四等分作为刻度间隔。
     */
    fun buildPeriodTrendScale(maxValue: Int): CloudChartAxisScale {
        val axisMaximum = buildAxisMaximum(maxValue).toFloat()
        // The spacing may be fractional: a top of 10 gives 2.5.
        return CloudChartAxisScale(
            axisMaximum = axisMaximum,
            granularity = axisMaximum / 4,
            labelCount = MAX_LABEL_COUNT
        )
    }

    private fun buildAxisMaximum(maxValue: Int): Int {
        // Zero or negative input becomes 1, so 0 yields a top of 10, and 37 yields 40.
        val safeMaxValue = maxValue.coerceAtLeast(1)
        return safeMaxValue.roundUpTo(DEFAULT_STEP).coerceAtLeast(MIN_AXIS_MAXIMUM)
    }

    private fun buildGranularity(axisMaximum: Int): Int {
        return when {
            axisMaximum <= 2 * DEFAULT_STEP -> SMALL_STEP
            // 5 * 5 * 4 is 100, so tops from 30 to 100 step by 10.
            axisMaximum <= 5 * SMALL_STEP * 4 -> DEFAULT_STEP
            else -> {
                // For example, 230 / 4 = 57.5, which truncates to 57 and rounds up to 60.
                axisMaximum.toFloat().div(MAX_LABEL_COUNT - 1).toInt()
                    .roundUpTo(DEFAULT_STEP)
            }
        }
    }

    private fun Int.roundUpTo(step: Int): Int {
        // Integer ceiling to a multiple: (37 + 9) / 10 * 10 = 40.
        return ((this + step - 1) / step) * step
    }
}
