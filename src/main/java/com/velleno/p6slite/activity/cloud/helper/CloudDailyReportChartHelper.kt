/*
 * Drives a stacked bar chart, a slider track with a thumb, and a peak hint text from one daily
 * report UI state. init must run once before render. It styles the chart, turns off zoom and
 * highlighting, and installs a touch listener that decides with the parent who handles scrolling,
 * plus a gesture listener that refreshes the slider after drags. render keeps the state, builds
 * one four-segment bar per trend point and scales the y-axis. It enables horizontal scrolling only
 * when there are more than seven points; otherwise it fits or clears the chart and resets the
 * slider. The thumb's width and offset mirror the chart's visible x-range and are updated through
 * a single runnable posted on the track.
 */
package com.velleno.p6slite.activity.cloud.helper

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.utils.Utils
import com.velleno.p6slite.R
import com.velleno.p6slite.model.cloud.CloudDailyReportUiState

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.roundToInt

class CloudDailyReportChartHelper(
    private val activity: FragmentActivity,
    private val chart: BarChart,
    private val sliderTrack: FrameLayout,
    private val sliderThumb: View,
    private val peakHintView: TextView,
) {

    /**
     * Resolved only on the first read inside the touch listener; NONE mode skips synchronization
     * for that single-threaded use.
     */
    private val touchSlop: Int by lazy(LazyThreadSafetyMode.NONE) {
        ViewConfiguration.get(activity).scaledTouchSlop
    }

    /**
     * Rounds half up to a whole number. With axis maximum 30 and five forced labels, the raw
     * values 0, 7.5, 15, 22.5 and 30 print as 0, 8, 15, 23 and 30.
     */
    private val trendYAxisValueFormatter = IAxisValueFormatter { value, _ ->
        kotlin.math.floor(value + 0.5).toInt().toString()
    }

    /**
     * Latest state passed to render. The deferred post in render compares against it by identity,
     * and the slider update reads it.
     */
    private var currentState: CloudDailyReportUiState? = null
    /**
     * True only while the shown state is scrollable; it gates touch arbitration and every slider
     * update.
     */
    private var isTrendScrollable = false
    /**
     * Position of the last ACTION_DOWN, used as the origin for the slop test on later moves.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Kept as one instance so removeCallbacks can cancel a pending post, leaving at most one
     * update queued.
     */
    private val trendIndicatorUpdateRunnable = Runnable { updateTrendIndicatorInternal() }

    fun init() {
        chart.description = Description().apply { text = "" }
        chart.renderer = CloudRoundedBarChartRenderer(
            chart,
            chart.animator,
            chart.viewPortHandler,
            Utils.convertDpToPixel(5f),
        )
        // A single space keeps the chart blank instead of showing a message when data is null.
        chart.setNoDataText(" ")
        chart.setNoDataTextColor(color(R.color.cloud_report_text_secondary))
        chart.setDrawGridBackground(false)
        chart.setDrawBorders(false)
        chart.setDrawBarShadow(false)
        chart.setScaleEnabled(false)
        chart.setScaleYEnabled(false)
        chart.isDoubleTapToZoomEnabled = false
        chart.setPinchZoom(false)
        chart.isHighlightPerTapEnabled = false
        chart.isHighlightPerDragEnabled = false
        // Touch starts off; render turns it on only for scrollable data.
        chart.setTouchEnabled(false)
        chart.isDragEnabled = false
        chart.isDragDecelerationEnabled = false
        chart.setExtraOffsets(2f, 8f, 8f, 4f)
        chart.legend.isEnabled = false
        chart.setAutoScaleMinMaxEnabled(false)

        chart.axisRight.isEnabled = false

        chart.axisLeft.apply {
            axisMinimum = 0f
            setDrawAxisLine(false)
            setDrawGridLines(true)
            gridColor = color(R.color.cloud_report_divider)
            textColor = color(R.color.cloud_report_text_secondary)
            textSize = 10f
            isGranularityEnabled = false
            // force = true gives exactly five evenly spaced labels from 0 to the axis maximum, so
            // labels can fall on fractions and rely on the rounding formatter.
            setLabelCount(REPORT_Y_AXIS_LABEL_COUNT, true)
            valueFormatter = trendYAxisValueFormatter
        }

        chart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            setDrawAxisLine(false)
            granularity = 1f
            labelCount = 8
            textColor = color(R.color.cloud_report_text_secondary)
            textSize = 10f
            yOffset = 8f
        }

        bindTouchConflictStrategy()
        chart.onChartGestureListener = object : OnChartGestureListener {
            override fun onChartGestureStart(
                me: MotionEvent,
                lastPerformedGesture: ChartTouchListener.ChartGesture,
            ) {
            }

            override fun onChartGestureEnd(
                me: MotionEvent,
                lastPerformedGesture: ChartTouchListener.ChartGesture,
            ) {
                // Refreshes the thumb once the drag ends, since drag deceleration is turned off.
                scheduleTrendIndicatorUpdate()
            }

            override fun onChartLongPressed(me: MotionEvent) {}

            override fun onChartDoubleTapped(me: MotionEvent) {}

            override fun onChartSingleTapped(me: MotionEvent) {}

            override fun onChartFling(
                me1: MotionEvent,
                me2: MotionEvent,
                velocityX: Float,
                velocityY: Float,
            ) {
            }

            override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {}

            override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
                // Fires on every drag step; the posted runnable folds several steps into one
                // update per frame.
                scheduleTrendIndicatorUpdate()
            }
        }
    }

    @Suppress("ClickableViewAccessibility")
    private fun bindTouchConflictStrategy() {
        // The listener always returns false, so the chart's own gesture handling still runs; it
        // only tells the parent whether it may intercept.
        chart.setOnTouchListener { view, event ->
            if (!isTrendScrollable) {
                // A chart that can't scroll lets the parent take every gesture, such as vertical
                // page scrolling.
                view.parent?.requestDisallowInterceptTouchEvent(false)
                return@setOnTouchListener false
            }

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    // The parent may intercept until a direction is known.
                    view.parent?.requestDisallowInterceptTouchEvent(false)
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = event.x - downX
                    val dy = event.y - downY
                    // Horizontal drags stay with the chart, vertical ones go back to the parent
                    if (abs(dx) > touchSlop || abs(dy) > touchSlop) {
                        // With a slop of 24 px, dx = 30 and dy = 10 is horizontal, so the parent
                        // is blocked. With dx = 5 and dy = 40 the parent may intercept.
                        val shouldChartHandleHorizontalScroll = abs(dx) > abs(dy)
                        view.parent?.requestDisallowInterceptTouchEvent(shouldChartHandleHorizontalScroll)
                    }
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // Releases the lock so the next gesture starts undecided.
                    view.parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }
    }

    fun render(state: CloudDailyReportUiState) {
        currentState = state
        // A state whose points all total zero counts as having no data.
        if (!hasTrendData(state)) {
            renderEmptyTrend(state)
            return
        }

        val entries = mutableListOf<BarEntry>()
        var maxTotal = 0
        // Each x value is the list index. Segment order human, vehicle, animal, other matches the
        // color order below, and maxTotal comes from point.total.
        state.trendPoints.forEachIndexed { index, point ->
            entries.add(
                BarEntry(
                    index.toFloat(),
                    floatArrayOf(point.human.toFloat(), point.vehicle.toFloat(), point.animal.toFloat(), point.other.toFloat()),
                ),
            )
            if (point.total > maxTotal) {
                maxTotal = point.total
            }
        }

        val dataSet = BarDataSet(entries, "").apply {
            setDrawIcons(false)
            setDrawValues(true)
            // Bar values print with zero decimal places.
            valueFormatter = DefaultValueFormatter(0)
            valueTextColor = color(R.color.cloud_report_primary)
            valueTextSize = 9f
            highLightColor = Color.TRANSPARENT
            setColors(
                listOf(
                    color(R.color.cloud_report_category_human),
                    color(R.color.cloud_report_category_vehicle),
                    color(R.color.cloud_report_category_animal),
                    color(R.color.cloud_report_category_other),
                ),
            )
        }

        // Axis maximum is derived from the largest total; see calculateDailyTrendAxisMaximum.
        chart.axisLeft.axisMaximum = calculateDailyTrendAxisMaximum(maxTotal)
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(state.trendPoints.map { it.label })
        chart.data = BarData(dataSet)
        isTrendScrollable = canScrollTrend(state)
        chart.setTouchEnabled(isTrendScrollable)
        chart.isDragEnabled = isTrendScrollable
        chart.isEnabled = true
        chart.isClickable = isTrendScrollable
        chart.isLongClickable = false
        sliderTrack.isVisible = isTrendScrollable

        // Equal minimum and maximum pin the viewport to exactly seven x units.
        if (isTrendScrollable) {
            chart.setVisibleXRangeMinimum(REPORT_VISIBLE_RANGE)
            chart.setVisibleXRangeMaximum(REPORT_VISIBLE_RANGE)
        } else {
            // Undoes any viewport narrowing left from an earlier scrollable state.
            chart.fitScreen()
            resetSlider()
        }

        chart.invalidate()
        // Pixel transforms are valid only after layout, so the work is deferred. The identity
        // check stops a stale post from moving the view after a newer render replaced the state.
        chart.post {
            updateReportBarWidth()
            if (isTrendScrollable && currentState === state) {
                chart.moveViewToX(state.initialTrendFocus.toFloat())
                scheduleTrendIndicatorUpdate()
            }
        }
        // The hint is refreshed on both the data and the empty paths.
        renderPeakHint(state)
    }

    /**
     * Rounds up to the next multiple of 10, with 10 as the floor. 0 gives 10, 7 gives 10, 23 gives
     * ceil(2.3) × 10 = 30, and 40 stays 40.
     */
    private fun calculateDailyTrendAxisMaximum(maxTotal: Int): Float {
        if (maxTotal <= 0) {
            return REPORT_Y_AXIS_MIN_MAXIMUM.toFloat()
        }

        val stepCount = ceil(maxTotal.toDouble() / REPORT_Y_AXIS_STEP).toInt()
        return (stepCount * REPORT_Y_AXIS_STEP).toInt()
            .coerceAtLeast(REPORT_Y_AXIS_MIN_MAXIMUM)
            .toFloat()
    }

    /**
     * Maps x = 0 and x = 1 to pixels to get pixels per data unit, then converts a fixed dp width
     * into data units. At density 3 the width is 30 px; at 100 px per unit, barWidth becomes 0.3.
     */
    private fun updateReportBarWidth() {
        val barData = chart.barData ?: return
        val pointsPerCategory = floatArrayOf(0f, 0f, 1f, 0f)
        chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pointsPerCategory)
        val pixelsPerDataUnit = abs(pointsPerCategory[2] - pointsPerCategory[0])
        // Before layout the transform can give zero or non-finite spacing, so the width is left
        // unchanged.
        if (!pixelsPerDataUnit.isFinite() || pixelsPerDataUnit <= 0f) return

        // Keep bars at a fixed pixel width regardless of the visible range
        val fixedBarPixelWidth = Utils.convertDpToPixel(REPORT_BAR_WIDTH_DP)
        val barWidth = fixedBarPixelWidth / pixelsPerDataUnit
        if (!barWidth.isFinite()) return
        barData.barWidth = barWidth
        chart.invalidate()
    }

    private fun renderEmptyTrend(state: CloudDailyReportUiState) {
        isTrendScrollable = false
        // Drops any pending slider update for the previous data.
        sliderTrack.removeCallbacks(trendIndicatorUpdateRunnable)
        chart.setTouchEnabled(false)
        chart.isDragEnabled = false
        chart.isEnabled = false
        chart.isClickable = false
        chart.isLongClickable = false
        chart.data = null
        chart.clear()
        chart.fitScreen()
        chart.invalidate()
        sliderTrack.isVisible = false
        resetSlider()
        renderPeakHint(state)
    }

    private fun renderPeakHint(state: CloudDailyReportUiState) {
        peakHintView.text = SpannableStringBuilder(state.peakHint).apply {
            highlightPeakInfo(this, state.peakPeriodText, state.peakCountValue)
        }
    }

    /**
     * Finds the earlier of the peak period text and the peak count digits, then colors and bolds
     * from there to the end of the text. For "Peak 18:00, 12 events", the span starts at "18:00".
     * An empty period or a count of zero or less drops that candidate, and with no match no span
     * is set.
     */
    private fun highlightPeakInfo(
        target: SpannableStringBuilder,
        peakPeriodText: String,
        peakCountValue: Int,
    ) {
        val text = target.toString()
        val startCandidates = listOf(
            text.indexOf(peakPeriodText).takeIf { peakPeriodText.isNotEmpty() } ?: -1,
            if (peakCountValue > 0) text.indexOf(peakCountValue.toString()) else -1,
        ).filter { it >= 0 }
        val start = startCandidates.minOrNull() ?: return
        val end = target.length
        target.setSpan(
            ForegroundColorSpan(color(R.color.cloud_report_primary)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        target.setSpan(
            StyleSpan(Typeface.BOLD),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }

    /**
     * Removing before posting leaves one pending update, which runs on the next animation frame.
     */
    private fun scheduleTrendIndicatorUpdate() {
        val state = currentState ?: return
        if (!isTrendScrollable || !canScrollTrend(state)) return
        sliderTrack.removeCallbacks(trendIndicatorUpdateRunnable)
        sliderTrack.postOnAnimation(trendIndicatorUpdateRunnable)
    }

    /**
     * Example with 30 points, a 300 px track, density 2 and visible x from 0 to 6: visibleUnits is
     * 7, and the raw thumb of 70 px is raised to the 88 px minimum. Travel is 212 px over 23
     * scrollable units. At lowestVisibleX 11.5, progress is 0.5 and translationX is 106.
     */
    private fun updateTrendIndicatorInternal() {
        val state = currentState ?: return
        if (!isTrendScrollable || !canScrollTrend(state)) return

        // Size and position the slider thumb to mirror the chart's visible x-range
        val trackWidth = sliderTrack.width.takeIf { it > 0 }?.toFloat() ?: return
        val totalPoints = state.trendPoints.size.toFloat()
        val maxIndex = (totalPoints - 1f).coerceAtLeast(0f)
        // Non-finite bounds fall back to the full index range, and the high bound is never below
        // the low one.
        val lowestVisibleX = chart.lowestVisibleX.takeIf { it.isFinite() }?.coerceIn(0f, maxIndex) ?: 0f
        val highestVisibleX = chart.highestVisibleX.takeIf { it.isFinite() }?.coerceIn(lowestVisibleX, maxIndex)
            ?: maxIndex
        val visibleUnits = (highestVisibleX - lowestVisibleX + 1f).coerceIn(1f, totalPoints)
        val minThumbWidth = activity.resources.displayMetrics.density * 44f
        val thumbWidth = (trackWidth * visibleUnits / totalPoints)
            .takeIf { it.isFinite() }
            ?.coerceIn(minThumbWidth.coerceAtMost(trackWidth), trackWidth)
            ?: trackWidth
        val travelWidth = (trackWidth - thumbWidth).coerceAtLeast(0f)
        val scrollableUnits = (totalPoints - visibleUnits).coerceAtLeast(0f)
        val progress = if (scrollableUnits == 0f) {
            0f
        } else {
            (lowestVisibleX / scrollableUnits).coerceIn(0f, 1f)
        }
        // Assigning layoutParams requests a layout, so it happens only when the width changes.
        val targetThumbWidth = safeRoundToInt(thumbWidth)
        val thumbLayoutParams = sliderThumb.layoutParams as FrameLayout.LayoutParams
        if (thumbLayoutParams.width != targetThumbWidth) {
            thumbLayoutParams.width = targetThumbWidth
            sliderThumb.layoutParams = thumbLayoutParams
        }
        sliderThumb.translationX = safeFinite(progress * travelWidth)
    }

    /**
     * Exactly seven points fit the viewport and are not scrollable; eight or more are.
     */
    private fun canScrollTrend(state: CloudDailyReportUiState): Boolean {
        return hasTrendData(state) && state.trendPoints.size > REPORT_VISIBLE_RANGE.toInt()
    }

    private fun hasTrendData(state: CloudDailyReportUiState): Boolean {
        return state.trendPoints.any { it.total > 0 }
    }

    /**
     * Puts the thumb at the start and, once the track has a width, makes it span the whole track.
     */
    private fun resetSlider() {
        sliderTrack.removeCallbacks(trendIndicatorUpdateRunnable)
        sliderThumb.translationX = 0f
        val thumbLayoutParams = sliderThumb.layoutParams as FrameLayout.LayoutParams
        if (thumbLayoutParams.leftMargin != 0) {
            thumbLayoutParams.leftMargin = 0
            sliderThumb.layoutParams = thumbLayoutParams
        }
        if (sliderTrack.width > 0 && thumbLayoutParams.width != sliderTrack.width) {
            thumbLayoutParams.width = sliderTrack.width
            sliderThumb.layoutParams = thumbLayoutParams
        }
    }

    /**
     * Non-finite input becomes 0 rather than throwing in roundToInt.
     */
    private fun safeRoundToInt(value: Float): Int {
        return if (value.isFinite()) value.roundToInt() else 0
    }

    /**
     * Keeps NaN or infinity out of translationX.
     */
    private fun safeFinite(value: Float): Float {
        return if (value.isFinite()) value else 0f
    }

    private fun color(colorRes: Int): Int = ContextCompat.getColor(activity, colorRes)

    companion object {
        // Serves both as the number of bars in the viewport and as the scroll threshold in
        // canScrollTrend.
        private const val REPORT_VISIBLE_RANGE = 7f
        private const val REPORT_Y_AXIS_LABEL_COUNT = 5
        private const val REPORT_Y_AXIS_MIN_MAXIMUM = 10
        private const val REPORT_Y_AXIS_STEP = 10.0
        private const val REPORT_BAR_WIDTH_DP = 10f
    }
}
