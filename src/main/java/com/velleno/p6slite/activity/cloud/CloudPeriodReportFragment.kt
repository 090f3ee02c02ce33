/*
 * Shows a weekly or monthly cloud report page for the tab returned by getReportTab. refreshPage
 * builds a request from the host date, the selected device, the current user and an optional
 * report id, and sends it through CloudPeriodReportApi. It then maps the response to a UI state on
 * a background pool and renders either an empty page or the content sections: summary, stat grid,
 * ranking list, trend chart and insights. The refresh path and its callbacks share requestVersion
 * and isViewReady, so only the newest request's result is applied, and only while the view exists.
 * Views are bound in onReportViewCreated, and a host date change refreshes only after that.
 * Missing identifiers or a failed call render a locally built fallback state.
 */
package com.velleno.p6slite.activity.cloud

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welteren.gcd10000.core.global.DevicesManage
import com.github.mikephil.charting.charts.LineChart
import com.velleno.p6slite.MyApplication
import com.velleno.p6slite.R
import com.velleno.p6slite.activity.cloud.adapter.CloudPeriodReportInsightAdapter
import com.velleno.p6slite.activity.cloud.adapter.CloudPeriodReportRankingAdapter
import com.velleno.p6slite.activity.cloud.helper.CloudPeriodReportChartHelper
import com.velleno.p6slite.activity.cloud.helper.CloudPeriodReportMapper
import com.velleno.p6slite.http.manager.CloudPeriodReportApi
import com.velleno.p6slite.model.cloud.CloudPeriodCategoryStat
import com.velleno.p6slite.model.cloud.CloudPeriodInsightItem
import com.velleno.p6slite.model.cloud.CloudPeriodPageState
import com.velleno.p6slite.model.cloud.CloudPeriodRankingItem
import com.velleno.p6slite.model.cloud.CloudPeriodReportData
import com.velleno.p6slite.model.cloud.CloudPeriodReportRequest
import com.velleno.p6slite.model.cloud.CloudPeriodReportResponse
import com.velleno.p6slite.model.cloud.CloudPeriodReportUiState
import com.velleno.p6slite.model.cloud.CloudReportCategory
import com.velleno.p6slite.model.cloud.CloudReportTab
import com.velleno.p6slite.utils.ScreenUtils
import com.velleno.p6slite.utils.TimeUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.min

/**
 * Handles only the WEEK and MONTH tabs. A DAY tab makes buildRequest throw, and it yields no
 * response date in resolveResponseDate.
 */
abstract class CloudPeriodReportFragment : CloudBaseReportFragment() {

    /**
     * The English locale keeps the formatted digits and separators independent of the device
     * locale. This single instance is used only by buildRequest, because SimpleDateFormat is not
     * thread-safe.
     */
    private val reportDayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    /**
     * Formats the month key for MONTH requests. resolveResponseDate expects a seven-character
     * value of this shape back from the server.
     */
    private val reportMonthFormat = SimpleDateFormat("yyyy-MM", Locale.ENGLISH)

    /**
     * All views below are assigned in bindViews, so touching them before onReportViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var contentScrollView: NestedScrollView
    private lateinit var layoutEmptyContainer: View
    private lateinit var ivSummaryIcon: ImageView
    private lateinit var tvSummaryTitle: TextView
    private lateinit var tvSummaryDescription: TextView
    private lateinit var layoutStatRows: LinearLayout
    private lateinit var tvRankTitle: TextView
    private lateinit var tvRankUnit: TextView
    private lateinit var layoutRankingContainer: RecyclerView
    private lateinit var tvTrendTitle: TextView
    private lateinit var tvTrendRange: TextView
    private lateinit var trendChart: LineChart
    private lateinit var sliderTrack: FrameLayout
    private lateinit var sliderThumb: View
    private lateinit var tvInsightTitle: TextView
    private lateinit var layoutInsightContainer: RecyclerView

    /**
     * Created once per view in onReportViewCreated. The chart helper needs the bound chart and
     * slider views, so it cannot be built earlier.
     */
    private lateinit var rankingAdapter: CloudPeriodReportRankingAdapter
    private lateinit var insightAdapter: CloudPeriodReportInsightAdapter
    private lateinit var chartHelper: CloudPeriodReportChartHelper

    /**
     * Holds a private copy of the host's date, so later changes the host makes to its own Calendar
     * do not leak in. It starts as the current time until onHostDateChanged is called.
     */
    private var hostDate: Calendar = Calendar.getInstance()
    /**
     * Incremented by each refreshPage and by onDestroyView. A callback applies its result only if
     * the value it captured still equals this field.
     */
    private var requestVersion = 0
    /**
     * Set only after views, adapters and the chart helper exist. It gates host-date refreshes and
     * the handling of responses.
     */
    private var isViewReady = false

    override fun createReportView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_cloud_period_report, container, false)
    }

    /**
     * Used by renderContent for the summary icon. The default is the weekly icon, and subclasses
     * may override it.
     */
    open fun summaryIconRes(): Int {
        return R.drawable.ic_week_summary
    }

    /**
     * The order matters: views are bound first, then the adapters, then the chart helper.
     * isViewReady is set last, so that a refresh can only run against fully prepared views.
     */
    override fun onReportViewCreated(root: View, savedInstanceState: Bundle?) {
        bindViews(root)
        initRecyclerViews()
        chartHelper = CloudPeriodReportChartHelper(
            requireActivity(),
            trendChart,
            sliderTrack,
            sliderThumb
        )
        chartHelper.init()
        isViewReady = true
    }

    override fun initReportData() {
        refreshPage()
    }

    /**
     * Bumping the version invalidates any request still in flight, and clearing the flag stops
     * onHostDateChanged from refreshing against a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        isViewReady = false
        requestVersion++
        dismissDialog()
    }

    /**
     * The date is stored even while the view is not ready, so the first refreshPage after creation
     * uses it.
     */
    override fun onHostDateChanged(currentDate: Calendar) {
        hostDate = cloneCalendar(currentDate)
        if (isViewReady) {
            refreshPage()
        }
    }

    private fun bindViews(root: View) {
        contentScrollView = root.findViewById(R.id.nsv_period_report_content)
        layoutEmptyContainer = root.findViewById(R.id.layout_period_empty_container)
        ivSummaryIcon = root.findViewById(R.id.iv_period_summary_icon)
        tvSummaryTitle = root.findViewById(R.id.tv_period_summary_title)
        tvSummaryDescription = root.findViewById(R.id.tv_period_summary_description)
        layoutStatRows = root.findViewById(R.id.layout_period_stat_rows)
        tvRankTitle = root.findViewById(R.id.tv_period_rank_title)
        tvRankUnit = root.findViewById(R.id.tv_period_rank_unit)
        layoutRankingContainer = root.findViewById(R.id.layout_period_ranking_container)
        tvTrendTitle = root.findViewById(R.id.tv_period_trend_title)
        tvTrendRange = root.findViewById(R.id.tv_period_trend_range)
        trendChart = root.findViewById(R.id.chart_period_trend)
        sliderTrack = root.findViewById(R.id.layout_period_slider_track)
        sliderThumb = root.findViewById(R.id.view_period_slider_thumb)
        tvInsightTitle = root.findViewById(R.id.tv_period_insight_title)
        layoutInsightContainer = root.findViewById(R.id.layout_period_insight_container)
    }

    /**
     * Nested scrolling is turned off on both lists, so they scroll together with the enclosing
     * NestedScrollView instead of on their own.
     */
    private fun initRecyclerViews() {
        rankingAdapter = CloudPeriodReportRankingAdapter()
        layoutRankingContainer.layoutManager = LinearLayoutManager(requireContext())
        layoutRankingContainer.adapter = rankingAdapter
        layoutRankingContainer.isNestedScrollingEnabled = false

        insightAdapter = CloudPeriodReportInsightAdapter()
        layoutInsightContainer.layoutManager = LinearLayoutManager(requireContext())
        layoutInsightContainer.adapter = insightAdapter
        layoutInsightContainer.isNestedScrollingEnabled = false
    }

    private fun refreshPage() {
        // Claims a new version before any early return, so even a fallback render invalidates
        // older requests still pending.
        val currentVersion = ++requestVersion
        // With no selected device this becomes an empty string, which the check below treats as
        // missing.
        val did = (getSelectedReportDevice()?.did).orEmpty()
        val reportId = getCurrentReportId().orEmpty()
        val userId = getCurrentUserId()
        // Without a report id, a device and a logged-in user are both required
        if (reportId.isEmpty() && (did.isEmpty() || userId <= 0L)) {
            dismissDialog()
            render(buildFallbackState())
            return
        }
        // This snapshot keeps the request and the response-date fallback tied to the date at call
        // time, even if hostDate changes while the request runs.
        val selectedDate = cloneCalendar(hostDate)
        val request = buildRequest(selectedDate, did, userId, reportId)
        // The context is captured here on the main thread for the worker, since requireContext on
        // the worker could throw once the fragment is detached.
        val mappingContext = requireContext()
        showReportLoading()

        CloudPeriodReportApi.getPeriodReport(requireContext(), request, object : CloudPeriodReportApi.ReportCallback {
            override fun onSuccess(response: CloudPeriodReportResponse) {
                // Stale responses are dropped before any mapping work is queued.
                if (!shouldHandleResponse(currentVersion)) {
                    return
                }
                // The period is taken from the response when it can be parsed, so the page shows
                // the period the server returned rather than the one requested.
                val responseDate = resolveResponseDate(response.data, selectedDate)
                // Mapping runs on the shared cached thread pool. Only the resulting state is
                // handed back to the UI thread.
                DevicesManage.getInstance().cachedThreadPool.execute {
                    val uiState = CloudPeriodReportMapper.toUiState(
                        mappingContext,
                        response,
                        responseDate,
                        getReportTab()
                    )
                    activity?.runOnUiThread {
                        // Checked again because the view may have been destroyed, or a newer
                        // request started, while mapping ran.
                        if (!shouldHandleResponse(currentVersion)) {
                            return@runOnUiThread
                        }
                        dismissDialog()
                        // This applies only to requests made with a report id from a push entry.
                        // It passes the device and period found in the response data to
                        // onPushReportResolved. A null data object skips this step, but the state
                        // is still rendered.
                        if (reportId.isNotEmpty() && isPushReportEntry()) {
                            response.data?.let { data ->
                                onPushReportResolved(
                                    CloudPushReportLocation(
                                        reportTab = getReportTab(),
                                        did = data.did.orEmpty(),
                                        deviceSn = data.deviceSn.orEmpty(),
                                        dayStart = data.dayStart.orEmpty(),
                                        dayEnd = data.dayEnd.orEmpty(),
                                        month = data.month.orEmpty()
                                    )
                                )
                            }
                        }
                        render(uiState)
                    }
                }
            }

            // The status and message are ignored. Any failure of the current request shows the
            // fallback state.
            override fun onFail(status: Int, msg: String) {
                if (!shouldHandleResponse(currentVersion)) {
                    return
                }
                dismissDialog()
                render(buildFallbackState())
            }
        })
    }

    /**
     * WEEK requests send Monday-to-Sunday day bounds around the selected date. MONTH requests send
     * the selected date's month. The device, user and report id are passed through unchanged.
     */
    private fun buildRequest(
        selectedDate: Calendar,
        did: String,
        userId: Long,
        reportId: String
    ): CloudPeriodReportRequest {
        return when (getReportTab()) {
            CloudReportTab.WEEK -> {
                val weekStart = startOfWeek(selectedDate)
                val weekEnd = endOfWeek(selectedDate)
                CloudPeriodReportRequest(
                    reportTab = getReportTab(),
                    did = did,
                    userId = userId,
                    reportId = reportId,
                    startDate = reportDayFormat.format(weekStart.time),
                    endDate = reportDayFormat.format(weekEnd.time)
                )
            }

            CloudReportTab.MONTH -> {
                CloudPeriodReportRequest(
                    reportTab = getReportTab(),
                    did = did,
                    userId = userId,
                    reportId = reportId,
                    month = reportMonthFormat.format(selectedDate.time)
                )
            }

            // Reaching this branch means the fragment was paired with a tab it cannot request.
            CloudReportTab.DAY -> throw IllegalStateException("CloudPeriodReportFragment does not support DAY tab")
        }
    }

    /**
     * WEEK uses the response's dayStart. MONTH turns a seven-character month value into its first
     * day by appending "-01", and passes other lengths through as they are. Empty data, or a date
     * that yields a non-positive timestamp, returns the caller's fallback Calendar itself.
     */
    private fun resolveResponseDate(data: CloudPeriodReportData?, fallback: Calendar): Calendar {
        val rawDate = when (getReportTab()) {
            CloudReportTab.WEEK -> data?.dayStart.orEmpty()
            CloudReportTab.MONTH -> data?.month.orEmpty().let { month ->
                if (month.length == 7) "$month-01" else month
            }
            CloudReportTab.DAY -> ""
        }
        val timestamp = TimeUtils.string2long(rawDate, "yyyy-MM-dd")
        if (timestamp <= 0L) {
            return fallback
        }
        // The parsed time is truncated to local midnight, so later day arithmetic in the mapper
        // starts at the beginning of the day.
        return Calendar.getInstance().apply {
            timeInMillis = timestamp
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    // Ignores responses of outdated requests or arriving after the view is gone
    private fun shouldHandleResponse(version: Int): Boolean {
        return isViewReady && isAdded && version == requestVersion
    }

    /**
     * Uses the current hostDate rather than a request snapshot, so the fallback reflects the date
     * the host shows now.
     */
    private fun buildFallbackState(): CloudPeriodReportUiState {
        return CloudPeriodReportMapper.buildFallbackState(
            context = requireContext(),
            currentDate = hostDate,
            reportTab = getReportTab()
        )
    }

    /**
     * Only the EMPTY page state selects the empty layout. Every other state, including a fallback
     * one, goes through renderContent.
     */
    private fun render(state: CloudPeriodReportUiState) {
        if (state.pageState == CloudPeriodPageState.EMPTY) {
            renderEmptyPage()
        } else {
            renderContent(state)
        }
    }

    private fun renderContent(state: CloudPeriodReportUiState) {
        // The footer is shown with content and hidden on the empty page, through the base class's
        // publishFooterVisibility.
        publishFooterVisibility(true)
        contentScrollView.visibility = View.VISIBLE
        layoutEmptyContainer.visibility = View.GONE

        ivSummaryIcon.setImageResource(summaryIconRes())
        tvSummaryTitle.text = state.summaryTitle
        tvSummaryDescription.text = buildSummaryText(state.summaryDescription, state.summaryHighlight)
        tvRankTitle.setText(R.string.msg_report_frequency_rank_title)
        tvRankUnit.setText(R.string.msg_report_unit_count)
        tvTrendTitle.setText(R.string.msg_report_trend_title)
        tvTrendRange.text = state.trendRangeLabel.orEmpty()
        // The range label is hidden when it is null or empty, so it leaves no blank space.
        tvTrendRange.visibility = if (state.trendRangeLabel.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvInsightTitle.setText(R.string.msg_report_analysis_title)

        renderStatRows(state.categoryStats)
        renderRanking(state.rankingItems)
        renderInsights(state.insightItems)
        chartHelper.render(state)
    }

    /**
     * Clears the stat rows and both lists so stale data is gone when content returns. The chart is
     * not reset here; it is redrawn by the next renderContent.
     */
    private fun renderEmptyPage() {
        publishFooterVisibility(false)
        contentScrollView.visibility = View.GONE
        layoutEmptyContainer.visibility = View.VISIBLE
        layoutStatRows.removeAllViews()
        rankingAdapter.submitList(emptyList())
        insightAdapter.submitList(emptyList())
    }

    /**
     * Colors and bolds only the first occurrence of the highlight. A highlight that is not found
     * leaves plain text. An empty highlight matches at index 0 and gives zero-length spans with no
     * visible effect.
     */
    private fun buildSummaryText(description: String, highlight: String): CharSequence {
        val spannable = SpannableStringBuilder(description)
        val start = description.indexOf(highlight)
        if (start >= 0) {
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(requireContext(), R.color.cloud_report_primary)
                ),
                start,
                start + highlight.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                start + highlight.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    /**
     * Lays the stats out two per row, with the row count rounded up. For example, 5 stats give (5
     * + 1) / 2 = 3 rows: indices 0-1, 2-3, and 4 alone.
     */
    private fun renderStatRows(stats: List<CloudPeriodCategoryStat>) {
        layoutStatRows.removeAllViews()
        val rowCount = (stats.size + 1) / 2
        for (rowIndex in 0 until rowCount) {
            val rowView = LinearLayout(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Each row after the first gets a 13dp top margin, giving a gap between rows
                    // but none above the first.
                    if (rowIndex > 0) {
                        topMargin = ScreenUtils.dip2px(MyApplication.app, 13f)
                    }
                }
                orientation = LinearLayout.HORIZONTAL
            }

            val start = rowIndex * 2
            val end = min(start + 2, stats.size)
            for (index in start until end) {
                // Even indices take the left slot, because rows always start at an even index.
                rowView.addView(buildStatItem(stats[index], index % 2 == 0))
            }
            // A lone last item gets a weighted empty spacer beside it, so it keeps half the width
            // instead of stretching across the row.
            if (end - start == 1) {
                rowView.addView(View(requireContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        0,
                        1f
                    )
                })
            }
            layoutStatRows.addView(rowView)
        }
    }

    /**
     * Each item has zero width and weight 1, so two items share a row equally. The 6dp inner
     * margins on each side make a 12dp gap between them.
     */
    private fun buildStatItem(item: CloudPeriodCategoryStat, isLeft: Boolean): View {
        val view = layoutInflater.inflate(R.layout.item_cloud_period_stat, layoutStatRows, false)
        val params = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f
        )
        if (isLeft) {
            params.marginEnd = ScreenUtils.dip2px(MyApplication.app, 6f)
        } else {
            params.marginStart = ScreenUtils.dip2px(MyApplication.app, 6f)
        }
        view.layoutParams = params

        // The background and icon are chosen from the category through the two resolve methods
        // below.
        view.findViewById<View>(R.id.layout_period_stat_root).setBackgroundResource(resolveStatBackground(item.category))
        view.findViewById<ImageView>(R.id.iv_period_stat_icon).setImageResource(resolveIcon(item.category))
        view.findViewById<TextView>(R.id.tv_period_stat_title).text = item.title
        view.findViewById<TextView>(R.id.tv_period_stat_count).text = item.count.toString()
        return view
    }

    private fun renderRanking(items: List<CloudPeriodRankingItem>) {
        rankingAdapter.submitList(items)
    }

    private fun renderInsights(items: List<CloudPeriodInsightItem>) {
        insightAdapter.submitList(items)
    }

    /**
     * PACKAGE, OTHER and ALL share one background. Only HUMAN, ANIMAL and VEHICLE have their own.
     */
    private fun resolveStatBackground(category: CloudReportCategory): Int {
        return when (category) {
            CloudReportCategory.HUMAN -> R.drawable.bg_cloud_report_period_stat_human
            CloudReportCategory.ANIMAL -> R.drawable.bg_cloud_report_period_stat_animal
            CloudReportCategory.VEHICLE -> R.drawable.bg_cloud_report_period_stat_vehicle
            CloudReportCategory.PACKAGE,
            CloudReportCategory.OTHER,
            CloudReportCategory.ALL -> R.drawable.bg_cloud_report_period_stat_other
        }
    }

    /**
     * Unlike the background mapping, ALL has its own glyph here, while PACKAGE and OTHER share one
     * icon.
     */
    private fun resolveIcon(category: CloudReportCategory): Int {
        return when (category) {
            CloudReportCategory.HUMAN -> R.drawable.ic_ai_cloud_human
            CloudReportCategory.ANIMAL -> R.drawable.ic_ai_cloud_animal
            CloudReportCategory.VEHICLE -> R.drawable.ic_ai_cloud_car
            CloudReportCategory.ALL -> R.drawable.cloud_report_v_glyph_all
            CloudReportCategory.PACKAGE,
            CloudReportCategory.OTHER -> R.drawable.ic_ai_cloud_other
        }
    }

    /**
     * Moves back to the Monday of a Monday-based week. Setting firstDayOfWeek does not change
     * DAY_OF_WEEK values, so the shift is computed by hand. For example, Wednesday (4) gives 2 - 4
     * = -2, and Sunday (1) is special-cased to -6 rather than moving forward. The time of day is
     * kept.
     */
    private fun startOfWeek(source: Calendar): Calendar {
        return cloneCalendar(source).apply {
            firstDayOfWeek = Calendar.MONDAY
            val currentDay = get(Calendar.DAY_OF_WEEK)
            val diff = if (currentDay == Calendar.SUNDAY) -6 else Calendar.MONDAY - currentDay
            add(Calendar.DAY_OF_MONTH, diff)
        }
    }

    /**
     * Returns the Sunday six days after that Monday, keeping the same time of day. Only the day
     * part is used, when buildRequest formats it.
     */
    private fun endOfWeek(source: Calendar): Calendar {
        return startOfWeek(source).apply {
            add(Calendar.DAY_OF_MONTH, 6)
        }
    }
}
