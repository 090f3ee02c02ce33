/*
 * Shows a bottom-sheet calendar dialog for picking one day within a configurable range, one month
 * at a time. The caller supplies a Config holding the initial selection, the min and max bounds, a
 * per-day status provider and listeners; the dialog writes the picked day back into that same
 * Config. Arrow clicks move displayMonth, then renderMonth updates the title and arrows and posts
 * a grid rebuild that runs after layout so the real grid width can size the cells. Each rebuild
 * lays out Sunday-first placeholders plus one cell per day, and each cell asks the status provider
 * for a label. All day math goes through midnight-truncated Calendar copies in the default time
 * zone.
 */
package com.velleno.p6slite.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.velleno.p6slite.MyApplication
import com.velleno.p6slite.R
import com.velleno.p6slite.utils.ScreenUtils

import java.util.Calendar

import kotlin.math.max
import kotlin.math.min

class CloudReportDatePickerDialog(
    context: Context,
    private val config: Config
) : Dialog(context, R.style.CloudReportBottomDialogStyleEdgeToEdge) {

    enum class CellStatus {
        AVAILABLE,
        EMPTY,
        GENERATING,
        NONE
    }

    fun interface DateCellStatusProvider {
        fun getStatus(date: Calendar, isToday: Boolean): CellStatus
    }

    fun interface OnDateSelectedListener {
        fun onDateSelected(timeInMillis: Long, status: CellStatus): Boolean
    }

    fun interface OnDisplayMonthChangedListener {
        fun onDisplayMonthChanged(displayMonth: Calendar)
    }

    /**
     * Mutable options shared with the caller. The max bound defaults to the moment of
     * construction, so later days are not selectable and later months are not reachable unless the
     * caller changes it. Long.MIN_VALUE for the min bound and Long.MAX_VALUE for the max bound are
     * treated as "no limit".
     */
    class Config(var selectedTimeMillis: Long) {
        var minTimeMillis: Long = Long.MIN_VALUE
        var maxTimeMillis: Long = System.currentTimeMillis()
        var statusProvider: DateCellStatusProvider? = null
        var onDateSelectedListener: OnDateSelectedListener? = null
        var onDisplayMonthChangedListener: OnDisplayMonthChangedListener? = null
    }

    private data class DayCellUiModel(
        val date: Calendar,
        val isLeadingPlaceholder: Boolean,
        val inCurrentMonth: Boolean,
        val isSelected: Boolean,
        val isToday: Boolean,
        val selectable: Boolean,
        val status: CellStatus
    )

    private data class GridMetrics(
        val cellSize: Int,
        val gap: Int,
        val sidePadding: Int
    )

    private lateinit var panelView: View
    private lateinit var tvMonth: TextView
    private lateinit var ivPrevMonth: ImageView
    private lateinit var ivNextMonth: ImageView
    private lateinit var weekRow: LinearLayout
    private lateinit var weekViews: List<TextView>
    private lateinit var gridDates: GridLayout

    /**
     * Midnight of the initially selected day; a tapped cell overwrites it just before the dialog
     * is dismissed.
     */
    private val selectedDate = createDayCalendar(config.selectedTimeMillis)
    /**
     * Midnight on day 1 of the shown month; the arrow clicks move it by whole months.
     */
    private val displayMonth = createMonthCalendar(config.selectedTimeMillis)
    /**
     * A single runnable instance, so removeCallbacks can cancel a grid rebuild that is still
     * pending before a new one is posted.
     */
    private val renderDateGridRunnable = Runnable { renderDateGrid() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cloud_report_date_picker)
        setCanceledOnTouchOutside(true)
        updateWindowStyle()

        // The first child of the content frame is the root of the inflated layout, which is what
        // the edge-to-edge helper receives.
        val decorView = findViewById<ViewGroup>(android.R.id.content)
        BottomDialogEdgeToEdge.apply(this, decorView.getChildAt(0), true)

        bindViews()
        bindListeners()
        renderMonth()
        // Fired once at creation so the listener learns the initial month, for example to load
        // statuses and then call refreshDisplayedMonth.
        notifyDisplayMonthChanged()
    }

    private fun updateWindowStyle() {
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = attributes
            params.gravity = Gravity.BOTTOM
            params.dimAmount = 0.4f
            params.windowAnimations = R.style.pop_time_style
            attributes = params
        }
    }

    private fun bindViews() {
        panelView = findViewById(R.id.layout_cloud_report_panel)
        tvMonth = findViewById(R.id.tv_cloud_report_month)
        ivPrevMonth = findViewById(R.id.iv_cloud_report_prev_month)
        ivNextMonth = findViewById(R.id.iv_cloud_report_next_month)
        weekRow = findViewById(R.id.layout_cloud_report_week_row)
        gridDates = findViewById(R.id.grid_cloud_report_dates)
        weekViews = listOf<TextView>(
            findViewById(R.id.tv_cloud_report_week_sun),
            findViewById(R.id.tv_cloud_report_week_mon),
            findViewById(R.id.tv_cloud_report_week_tue),
            findViewById(R.id.tv_cloud_report_week_wed),
            findViewById(R.id.tv_cloud_report_week_thur),
            findViewById(R.id.tv_cloud_report_week_fri),
            findViewById(R.id.tv_cloud_report_week_sat)
        )
    }

    private fun bindListeners() {
        findViewById<View>(R.id.iv_cloud_report_close).setOnClickListener { dismiss() }
        ivPrevMonth.setOnClickListener {
            // The month changes only when the target month lies inside the bounds; the arrow is
            // also dimmed in that case, but this check still guards the click.
            if (canNavigateMonth(-1)) {
                displayMonth.add(Calendar.MONTH, -1)
                renderMonth()
                notifyDisplayMonthChanged()
            }
        }
        ivNextMonth.setOnClickListener {
            if (canNavigateMonth(1)) {
                displayMonth.add(Calendar.MONTH, 1)
                renderMonth()
                notifyDisplayMonthChanged()
            }
        }
    }

    /**
     * Lets the caller re-render the month, for example after status data arrives. Views are bound
     * only in onCreate, so this does nothing while the dialog is not showing.
     */
    fun refreshDisplayedMonth() {
        if (!isShowing) {
            return
        }
        renderMonth()
    }

    private fun renderMonth() {
        tvMonth.text = context.getString(
            R.string.cloud_report_date_month_format,
            displayMonth.get(Calendar.YEAR),
            displayMonth.get(Calendar.MONTH) + 1
        )
        bindMonthArrowState(ivPrevMonth, canNavigateMonth(-1))
        bindMonthArrowState(ivNextMonth, canNavigateMonth(1))
        scheduleDateGridRender()
    }

    private fun notifyDisplayMonthChanged() {
        // Passes a fresh copy so the listener cannot move the dialog's own displayMonth.
        config.onDisplayMonthChangedListener?.onDisplayMonthChanged(createMonthCalendar(displayMonth.timeInMillis))
    }

    private fun bindMonthArrowState(imageView: ImageView, enabled: Boolean) {
        imageView.isEnabled = enabled
        // A disabled arrow stays visible at 35% opacity rather than being hidden.
        imageView.alpha = if (enabled) 1f else 0.35f
    }

    private fun renderDateGrid() {
        gridDates.removeAllViews()
        val cells = buildMonthCells()
        val metrics = calculateGridMetrics()
        // Rounds the cell count up to whole weeks. For example, 3 placeholders plus 31 days gives
        // 34 cells, so (33 / 7) + 1 = 5 rows. The last row uses this count to drop its bottom
        // margin.
        val totalWeeks = if (cells.isEmpty()) 0 else ((cells.size - 1) / 7) + 1
        // Padding and the week header are resized with the same metrics as the cells, so the
        // header columns line up with the grid columns.
        updateContainerSpacing(metrics)
        updateWeekRowLayout(metrics)
        updatePanelMinHeight(metrics)
        cells.forEachIndexed { index, cell ->
            val itemView = LayoutInflater.from(context).inflate(
                R.layout.item_cloud_report_date_cell,
                gridDates,
                false
            )
            bindCellView(itemView, cell, metrics.cellSize)
            gridDates.addView(itemView, createGridLayoutParams(index, totalWeeks, metrics))
        }
    }

    private fun scheduleDateGridRender() {
        // Repeated renderMonth calls collapse into one rebuild. Before the first layout the width
        // is 0, so a plain post waits for layout; once laid out, the rebuild runs on the next
        // animation frame.
        gridDates.removeCallbacks(renderDateGridRunnable)
        if (gridDates.width > 0 && gridDates.isLaidOut) {
            gridDates.postOnAnimation(renderDateGridRunnable)
        } else {
            gridDates.post(renderDateGridRunnable)
        }
    }

    private fun updateContainerSpacing(metrics: GridMetrics) {
        weekRow.setPaddingRelative(metrics.sidePadding, weekRow.paddingTop, metrics.sidePadding, weekRow.paddingBottom)
        gridDates.setPaddingRelative(
            metrics.sidePadding,
            gridDates.paddingTop,
            metrics.sidePadding,
            dimen(R.dimen.cloud_report_date_picker_grid_bottom_padding)
        )
        // The grid's minimum height is set here; a sixth week of cells can still make it taller.
        gridDates.minimumHeight = calculateGridMinHeight(metrics.cellSize, metrics.gap)
    }

    private fun updateWeekRowLayout(metrics: GridMetrics) {
        weekViews.forEachIndexed { index, weekView ->
            (weekView.layoutParams as LinearLayout.LayoutParams).apply {
                width = metrics.cellSize
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Seven columns of cellSize with six gaps between them match the width the grid
                // takes in calculateGridMetrics.
                marginStart = if (index == 0) 0 else metrics.gap
            }.also {
                weekView.layoutParams = it
            }
        }
    }

    private fun updatePanelMinHeight(metrics: GridMetrics) {
        // The vertical space of the drag handle, plus a fixed 8dp.
        val handleVerticalSpace = dimen(R.dimen.cloud_report_date_picker_handle_margin_top) +
            dimen(R.dimen.cloud_report_date_picker_handle_height) +
            dimen(R.dimen.cloud_report_date_picker_handle_margin_bottom) +
            ScreenUtils.dip2px(MyApplication.app, 8f)
        val hairlineSpace = ScreenUtils.dip2px(MyApplication.app, 1f)
        // Header, a 1dp hairline, the week row and a five-row grid are added up, so the panel
        // keeps a steady height from month to month.
        panelView.minimumHeight = dimen(R.dimen.cloud_report_date_picker_header_height) +
            hairlineSpace +
            dimen(R.dimen.cloud_report_date_picker_week_height) +
            calculateGridMinHeight(metrics.cellSize, metrics.gap) +
            handleVerticalSpace
    }

    private fun calculateGridMinHeight(cellSize: Int, gap: Int): Int {
        // Fixed at five rows. For example, cellSize 130, gap 12 and bottom padding 24 give 650 +
        // 48 + 24 = 722 px.
        val rowCount = 5
        return cellSize * rowCount + gap * (rowCount - 1) + dimen(R.dimen.cloud_report_date_picker_grid_bottom_padding)
    }

    private fun buildMonthCells(): List<DayCellUiModel> {
        val cells = mutableListOf<DayCellUiModel>()
        val monthStart = createMonthCalendar(displayMonth.timeInMillis)
        // The number of blank cells before day 1 in a Sunday-first grid. A month starting on
        // Wednesday gives DAY_OF_WEEK 4 − SUNDAY 1 = 3 placeholders, matching the header list that
        // begins with Sunday.
        val leadingDays = monthStart.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY

        // The placeholders carry the real dates of the previous month's last days, but they are
        // drawn invisible and cannot be clicked.
        val leadingCalendar = createDayCalendar(monthStart.timeInMillis).apply {
            add(Calendar.DAY_OF_MONTH, -leadingDays)
        }
        repeat(leadingDays) {
            cells += DayCellUiModel(
                date = createDayCalendar(leadingCalendar.timeInMillis),
                isLeadingPlaceholder = true,
                inCurrentMonth = false,
                isSelected = false,
                isToday = false,
                selectable = false,
                status = CellStatus.NONE
            )
            leadingCalendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        val daysInMonth = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH)
        // A separate cursor starting at day 1; advancing it one day per step gives each day of the
        // month in order.
        val currentDate = createMonthCalendar(displayMonth.timeInMillis)
        repeat(daysInMonth) {
            val dayCalendar = createDayCalendar(currentDate.timeInMillis)
            val inCurrentMonth = isSameMonth(dayCalendar, displayMonth)
            // Only days inside the min and max bounds can be tapped, and only those get a status
            // from the provider.
            val selectable = inCurrentMonth && isWithinSelectableRange(dayCalendar)
            val status = if (inCurrentMonth) {
                resolveCellStatus(dayCalendar, selectable)
            } else {
                CellStatus.NONE
            }
            cells += DayCellUiModel(
                date = dayCalendar,
                isLeadingPlaceholder = false,
                inCurrentMonth = inCurrentMonth,
                isSelected = isSameDay(dayCalendar, selectedDate),
                isToday = isSameDay(dayCalendar, createDayCalendar(System.currentTimeMillis())),
                selectable = selectable,
                status = status
            )
            currentDate.add(Calendar.DAY_OF_MONTH, 1)
        }

        return cells
    }

    /**
     * Non-selectable days always get NONE. When no provider is set, every day gets NONE. The
     * provider receives its own midnight copy of the date, so it cannot change the cell's date.
     */
    private fun resolveCellStatus(date: Calendar, selectable: Boolean): CellStatus {
        if (!selectable) {
            return CellStatus.NONE
        }
        return config.statusProvider?.getStatus(
            createDayCalendar(date.timeInMillis),
            isSameDay(date, createDayCalendar(System.currentTimeMillis()))
        ) ?: CellStatus.NONE
    }

    private fun bindCellView(itemView: View, model: DayCellUiModel, cellSize: Int) {
        if (model.isLeadingPlaceholder) {
            itemView.visibility = View.INVISIBLE
            itemView.isClickable = false
            return
        }

        itemView.visibility = View.VISIBLE
        val cellLayout = itemView.findViewById<View>(R.id.layout_cloud_report_date_cell)
        val tvDate = itemView.findViewById<TextView>(R.id.tv_cloud_report_date_day)
        val tvStatus = itemView.findViewById<TextView>(R.id.tv_cloud_report_date_status)

        updateCellContentLayout(cellLayout, tvStatus, cellSize)
        // Today's cell gets the highlighted background and white text; other cells, including the
        // selected day, use the normal look.
        cellLayout.setBackgroundResource(
            if (model.isToday) {
                R.drawable.bg_cloud_report_date_cell_selected
            } else {
                R.drawable.bg_cloud_report_date_cell_normal
            }
        )

        tvDate.text = buildDayText(model)
        tvDate.setTextColor(
            ContextCompat.getColor(
                context,
                if (model.isToday) android.R.color.white else R.color.cloud_report_date_cell_text
            )
        )

        // A null label (status NONE) makes the status view INVISIBLE rather than GONE, so the
        // space stays reserved and the day numbers stay aligned.
        val statusText = buildStatusText(model.status)
        if (statusText == null) {
            tvStatus.visibility = View.INVISIBLE
        } else {
            tvStatus.visibility = View.VISIBLE
            tvStatus.text = statusText
            tvStatus.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (model.isToday) {
                        android.R.color.white
                    } else {
                        when (model.status) {
                            CellStatus.EMPTY -> R.color.cloud_report_date_status_empty
                            else -> R.color.cloud_report_primary
                        }
                    }
                )
            )
        }

        cellLayout.alpha = if (!model.selectable && model.status != CellStatus.NONE) 0.92f else 1f
        itemView.isClickable = model.selectable
        // The click flow: the listener may veto the choice by returning false. With no listener
        // the choice is allowed. An allowed choice updates both selectedDate and the shared
        // Config, then closes the dialog.
        itemView.setOnClickListener {
            if (!model.selectable) {
                return@setOnClickListener
            }
            val allowed = config.onDateSelectedListener?.onDateSelected(model.date.timeInMillis, model.status) ?: true
            if (!allowed) {
                return@setOnClickListener
            }
            selectedDate.timeInMillis = model.date.timeInMillis
            config.selectedTimeMillis = model.date.timeInMillis
            dismiss()
        }
    }

    private fun buildDayText(model: DayCellUiModel): String {
        return if (model.isToday) {
            context.getString(R.string.today)
        } else {
            model.date.get(Calendar.DAY_OF_MONTH).toString()
        }
    }

    private fun buildStatusText(status: CellStatus): String? {
        return when (status) {
            CellStatus.AVAILABLE -> context.getString(R.string.view_algorithm)
            CellStatus.GENERATING -> context.getString(R.string.msg_report_status_generating)
            // Shown as a fixed placeholder label rather than a resource string.
            CellStatus.EMPTY -> "--"
            CellStatus.NONE -> null
        }
    }

    private fun createGridLayoutParams(index: Int, totalRows: Int, metrics: GridMetrics): GridLayout.LayoutParams {
        return GridLayout.LayoutParams().apply {
            width = metrics.cellSize
            height = metrics.cellSize
            val row = index / 7
            val column = index % 7
            // Arguments are left, top, right, bottom. Every column but the last gets a right-hand
            // gap, and every row but the last gets a bottom gap, so no gap is left at the grid's
            // outer edges.
            setMargins(
                0,
                0,
                if (column == 6) 0 else metrics.gap,
                if (row == totalRows - 1) 0 else metrics.gap
            )
        }
    }

    private fun calculateGridMetrics(): GridMetrics {
        val baseSidePadding = dimen(R.dimen.cloud_report_date_picker_base_side_padding)
        val gap = dimen(R.dimen.cloud_report_date_picker_grid_gap)
        val maxCellSize = dimen(R.dimen.cloud_report_date_picker_cell_max_size)
        val minCellSize = dimen(R.dimen.cloud_report_date_picker_cell_min_size)

        val gridWidth = gridDates.width
        // Before layout the width is 0, so the largest cell size is used; the rebuild posted after
        // layout recomputes the metrics.
        if (gridWidth <= 0) {
            return GridMetrics(maxCellSize, gap, baseSidePadding)
        }

        val availableWidth = max(0, gridWidth - baseSidePadding * 2)
        val totalGap = gap * 6
        // Cells fill the width after the base padding and six gaps, capped at the max size and
        // raised to the min size. For example, width 1080, padding 48, gap 12, max 140 and min 100
        // give (984 − 72) / 7 = 130.
        val calculatedCellSize = min(maxCellSize, ((availableWidth - totalGap) / 7f).toInt()).coerceAtLeast(minCellSize)
        val occupiedWidth = calculatedCellSize * 7 + totalGap
        // Leftover width is split equally onto both sides to centre the grid. Continuing the
        // example, 984 − (910 + 72) = 2, giving 1 extra px per side and a side padding of 49. The
        // max(0, …) keeps this from going negative when the min cell size makes the cells wider
        // than the space.
        val extraPadding = max(0, (availableWidth - occupiedWidth) / 2)
        return GridMetrics(calculatedCellSize, gap, baseSidePadding + extraPadding)
    }

    private fun updateCellContentLayout(cellLayout: View, tvStatus: TextView, cellSize: Int) {
        val statusLayout = tvStatus.layoutParams as LinearLayout.LayoutParams
        tvStatus.layoutParams = statusLayout
    }

    private fun canNavigateMonth(offset: Int): Boolean {
        val nextMonth = createMonthCalendar(displayMonth.timeInMillis).apply {
            add(Calendar.MONTH, offset)
        }
        // Compares whole months. With a minimum of 15 March and April shown, stepping back to 1
        // March is allowed, but stepping back again to 1 February is before 1 March and is
        // refused.
        if (config.minTimeMillis != Long.MIN_VALUE &&
                nextMonth.before(createMonthCalendar(config.minTimeMillis))) {
            return false
        }
        if (config.maxTimeMillis != Long.MAX_VALUE &&
            nextMonth.after(createMonthCalendar(config.maxTimeMillis))) {
            return false
        }
        return true
    }

    private fun isWithinSelectableRange(date: Calendar): Boolean {
        val safeDate = createDayCalendar(date.timeInMillis)
        // Both sides are truncated to midnight, so the whole min day and the whole max day count
        // as in range.
        if (config.minTimeMillis != Long.MIN_VALUE &&
                    safeDate.timeInMillis < createDayCalendar(config.minTimeMillis).timeInMillis) {
            return false
        }
        if (config.maxTimeMillis != Long.MAX_VALUE &&
                    safeDate.timeInMillis > createDayCalendar(config.maxTimeMillis).timeInMillis){
            return false
        }
        return true
    }

    private fun createMonthCalendar(timeInMillis: Long): Calendar {
        return createDayCalendar(timeInMillis).apply {
            set(Calendar.DAY_OF_MONTH, 1)
        }
    }

    private fun createDayCalendar(timeInMillis: Long): Calendar {
        // Uses the default time zone and locale, so every comparison here follows the device's
        // local calendar days.
        return Calendar.getInstance().apply {
            this.timeInMillis = timeInMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    private fun isSameDay(first: Calendar, second: Calendar): Boolean {
        // Year plus day-of-year identifies one calendar day in local time.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }

    private fun isSameMonth(first: Calendar, second: Calendar): Boolean {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.MONTH) == second.get(Calendar.MONTH)
    }

    private fun dimen(resId: Int): Int {
        // Resolves a dimension resource to whole pixels for the current screen density.
        return context.resources.getDimensionPixelSize(resId)
    }
}
