/*
 * Sets up a line chart for a trend report and keeps a separate slider thumb in step with the
 * chart's horizontal scroll. init applies the fixed styling once and attaches the gesture
 * listener. render then builds line data from each state's trend points, sizes the left axis from
 * the largest value, and either locks the chart to a fixed-width window that can be dragged or
 * fits every point on screen. The last rendered state is kept in currentState. Both render and
 * chart drags call scheduleSliderUpdate, which posts one runnable for the track's next animation
 * frame, so the thumb is measured after layout and chart movement have settled.
 */
package com.velleno.p6slite.activity.cloud.helper

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.velleno.p6slite.R
import com.velleno.p6slite.model.cloud.CloudPeriodReportUiState
import kotlin.math.floor
import kotlin.math.roundToInt

class CloudPeriodReportChartHelper(
    private val activity: FragmentActivity,
    private val chart: LineChart,
    private val sliderTrack: FrameLayout,
    private val sliderThumb: View,
) {
    /**
     * Null until the first render, which makes every slider update a no-op before then.
     */
    private var currentState: CloudPeriodReportUiState? = null
    /**
     * A single instance lets removeCallbacks cancel a pending post, so a burst of drag events
     * produces one thumb update per frame.
     */
    private val sliderUpdateRunnable = Runnable {
        updateSliderInternal()
    }

    // Rounds axis values to the nearest whole number
    private val trendYAxisValueFormatter = IAxisValueFormatter { value, _ ->
        floor(value + 0.5).toInt().toString()
    }

    /**
     * Leaves dragging as the only touch behaviour, with no zoom and no highlight. The left-axis
     * granularity and label count set here are defaults that render replaces from the axis scale.
     */
    fun init() {
        chart.description = Description().apply {
            text = ""
        }
        // A blank string keeps an empty chart from showing any message text.
        chart.setNoDataText(" ")
        chart.setNoDataTextColor(ContextCompat.getColor(activity, R.color.cloud_report_text_secondary))
        chart.setDrawGridBackground(false)
        chart.setDrawBorders(false)
        chart.setTouchEnabled(true)
        chart.isDragEnabled = true
        chart.setScaleEnabled(false)
        chart.setScaleXEnabled(false)
        chart.setScaleYEnabled(false)
        chart.setPinchZoom(false)
        chart.isDoubleTapToZoomEnabled = false
        // Both highlight paths are off, so a drag only scrolls the chart; render also makes the
        // highlight colour transparent.
        chart.isHighlightPerDragEnabled = false
        chart.setHighlightPerTapEnabled(false)
        chart.legend.isEnabled = false
        chart.axisRight.isEnabled = false
        chart.extraBottomOffset = 8f

        chart.axisLeft.apply {
            axisMinimum = 0f
            setDrawAxisLine(false)
            setDrawZeroLine(false)
            enableGridDashedLine(6f, 6f, 0f)
            gridColor = Color.parseColor("#EDEDF0")
            textColor = Color.parseColor("#8C8D8F")
            textSize = 10f
            isGranularityEnabled = false
            // Forces five evenly spaced labels until render supplies the scale's own count.
            setLabelCount(5, true)
            valueFormatter = trendYAxisValueFormatter
        }

        chart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            setDrawAxisLine(false)
            // A granularity of 1 keeps x labels on whole indexes, which is what the index-based
            // formatter set in render maps to trend labels.
            granularity = 1f
            textColor = Color.parseColor("#8C8D8F")
            textSize = 10f
            yOffset = 10f
        }

        // Only translate and gesture end react; between them the thumb follows the drag and then
        // its final resting position.
        chart.onChartGestureListener = object : OnChartGestureListener {
            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) = Unit
            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
                scheduleSliderUpdate()
            }

            override fun onChartLongPressed(me: MotionEvent?) = Unit
            override fun onChartDoubleTapped(me: MotionEvent?) = Unit
            override fun onChartSingleTapped(me: MotionEvent?) = Unit
            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) = Unit
            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) = Unit
            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
                scheduleSliderUpdate()
            }
        }
    }

    /**
     * Each point becomes an Entry with x as its index and y as its value. For example, values 3,
     * 9, 4 give (0,3), (1,9), (2,4) and maxValue 9. Because maxValue starts at 0, an empty list
     * scales the axis against 0.
     */
    fun render(state: CloudPeriodReportUiState) {
        currentState = state
        val entries = ArrayList<Entry>()
        var maxValue = 0
        state.trendPoints.forEachIndexed { index, point ->
            entries += Entry(index.toFloat(), point.value.toFloat())
            if (point.value > maxValue) {
                maxValue = point.value
            }
        }

        val dataSet = LineDataSet(entries, "").apply {
            color = ContextCompat.getColor(activity, R.color.cloud_report_primary)
            setCircleColor(ContextCompat.getColor(activity, R.color.cloud_report_primary))
            lineWidth = 1.5f
            setDrawCircles(false)
            setDrawValues(false)
            setDrawCircleHole(false)
            setDrawFilled(true)
            fillDrawable = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    Color.argb(92, 33, 139, 255),
                    Color.argb(0, 33, 139, 255)
                )
            )
            highLightColor = Color.TRANSPARENT
        }
        // The maximum, granularity and label count come from the scale for maxValue, while the
        // axis minimum stays at 0 from init.
        val axisScale = CloudChartAxisScaleHelper.buildPeriodTrendScale(maxValue)
        chart.axisLeft.apply {
            axisMaximum = axisScale.axisMaximum
            granularity = axisScale.granularity
            setLabelCount(axisScale.labelCount, true)
        }
        // Label i is shown at x = i, matching the entry x values built above.
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(state.trendPoints.map { it.label })
        chart.data = LineData(dataSet)
        chart.invalidate()

        // Windowed mode is used only when the slider is wanted and the points overflow the window.
        // Equal minimum and maximum ranges fix the window width: 30 points with 7 visible shows 7
        // at a time, scrolled so its left edge starts at trendInitialFocus.
        if (state.showTrendSlider && state.trendPoints.size > state.trendVisibleCount) {
            chart.setVisibleXRangeMinimum(state.trendVisibleCount.toFloat())
            chart.setVisibleXRangeMaximum(state.trendVisibleCount.toFloat())
            chart.moveViewToX(state.trendInitialFocus.toFloat())
            sliderTrack.visibility = View.VISIBLE
            chart.isDragEnabled = true
        } else {
            // Clears any earlier window so every point fits, and turns dragging off. If the slider
            // is still wanted, the track stays visible with a fixed-width thumb.
            chart.fitScreen()
            chart.moveViewToX(0f)
            if (state.showTrendSlider) {
                sliderTrack.visibility = View.VISIBLE
            } else {
                sliderTrack.visibility = View.GONE
            }
            chart.isDragEnabled = false
        }
        // Repositions the thumb for the new data and window.
        scheduleSliderUpdate()
    }

    /**
     * Without a state or a slider there is nothing to track. Removing the callback before posting
     * keeps at most one update pending.
     */
    private fun scheduleSliderUpdate() {
        val state = currentState ?: return
        if (!state.showTrendSlider) return
        sliderTrack.removeCallbacks(sliderUpdateRunnable)
        sliderTrack.postOnAnimation(sliderUpdateRunnable)
    }

    // Sizes and positions the slider thumb to mirror the chart's visible window
    private fun updateSliderInternal() {
        val state = currentState ?: return
        if (!state.showTrendSlider) return
        val trackWidth = sliderTrack.width.toFloat()
        // If the track has not been laid out yet (width 0) or there are no points, the thumb keeps
        // its old size and margin until the next scheduled update.
        if (trackWidth <= 0f || state.trendPoints.isEmpty()) return

        val total = state.trendPoints.size.toFloat()
        val visible = state.trendVisibleCount.toFloat().coerceAtMost(total)
        // The thumb width is the visible fraction of the track, or 35% when everything fits. For
        // example, a 300px track with 30 points and 7 visible gives a 70px thumb and 230px of
        // travel.
        val thumbWidth = if (total <= visible) {
            trackWidth * 0.35f
        } else {
            trackWidth * visible / total
        }
        val maxTravel = (trackWidth - thumbWidth).coerceAtLeast(0f)
        val firstVisible = chart.lowestVisibleX
        val maxScroll = (total - visible).coerceAtLeast(0f)
        // Progress is the window's left edge over the furthest it can scroll, clamped to 0..1. In
        // the example above, lowestVisibleX 11.5 over maxScroll 23 gives 0.5, so the thumb starts
        // 115px from the left.
        val progress = if (maxScroll == 0f) {
            0f
        } else {
            (firstVisible.coerceAtLeast(0f) / maxScroll).coerceIn(0f, 1f)
        }
        val thumbLeft = progress * maxTravel
        // The cast needs the thumb's parent to be a FrameLayout. Assigning the params back is what
        // requests a new layout.
        val layoutParams = sliderThumb.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = thumbWidth.roundToInt()
        layoutParams.leftMargin = thumbLeft.roundToInt()
        sliderThumb.layoutParams = layoutParams
    }
}
