/*
 * Shows the day tab of the cloud report. It loads one daily report detail for the selected device
 * and day, or for a report id reached from a push, and maps the response into a
 * CloudDailyReportUiState on a background thread. It then renders four sections: summary, trend
 * chart, category chips and the filtered event list. The host drives loading through
 * initReportData and onHostDateChanged, which both call refreshPage. requestVersion and
 * isViewReady make sure only the newest response is applied, and only while the views exist. The
 * selected category and the summary expansion survive recreation through the saved-state bundle.
 */
package com.velleno.p6slite.activity.cloud

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welteren.gcd10000.core.global.DevicesManage
import com.welteren.gcd10000.global.FList
import com.github.mikephil.charting.charts.BarChart
import com.velleno.p6slite.R
import com.velleno.p6slite.activity.PushImgActivityNewest
import com.velleno.p6slite.activity.cloud.adapter.CloudDailyReportCategoryAdapter
import com.velleno.p6slite.activity.cloud.adapter.CloudDailyReportEventAdapter
import com.velleno.p6slite.activity.cloud.adapter.CloudDailyReportSummaryAdapter
import com.velleno.p6slite.activity.cloud.helper.CloudDailyReportChartHelper
import com.velleno.p6slite.activity.cloud.helper.CloudDailyReportMapper
import com.velleno.p6slite.http.manager.CloudDailyReportApi
import com.velleno.p6slite.model.cloud.CloudDailyReportDetailRequest
import com.velleno.p6slite.model.cloud.CloudDailyReportDetailResponse
import com.velleno.p6slite.model.cloud.CloudDailyReportUiState
import com.velleno.p6slite.model.cloud.CloudReportCategory
import com.velleno.p6slite.model.cloud.CloudReportCategoryStat
import com.velleno.p6slite.model.cloud.CloudReportSummaryItem
import com.velleno.p6slite.model.cloud.CloudReportTab
import com.velleno.p6slite.utils.ScreenUtils
import com.velleno.p6slite.view.MaxHeightRecyclerView

import java.util.ArrayList
import java.util.Calendar

class CloudDailyReportFragment : CloudBaseReportFragment() {

    companion object {
        private const val REQUEST_PUSH_ACTIVITY = 1111 // Request code for PushImgActivityNewest
        private const val EVENT_LIST_MAX_HEIGHT_RATIO = 0.5f // Max height ratio for event list (half of screen height)
        /**
         * Saved-state keys: both are written in onSaveInstanceState and read back in onCreate.
         */
        private const val STATE_REPORT_CATEGORY = "cloud_report_category"
        private const val STATE_REPORT_SUMMARY_EXPAND = "cloud_report_summary_expand"

        @JvmStatic
        fun newInstance(): CloudDailyReportFragment = CloudDailyReportFragment()
    }

    /**
     * Tells the base report fragment that this page serves the day tab.
     */
    override fun getReportTab(): CloudReportTab = CloudReportTab.DAY

    /**
     * Holds a clone of the host's Calendar, so later changes the host makes to its own instance do
     * not leak in here.
     */
    private var currentDate: Calendar = Calendar.getInstance()
    /**
     * Incremented by every refreshPage and by onDestroyView; a callback applies its result only if
     * its captured number still matches. Example: refresh A takes 1, then a date change starts
     * refresh B with 2; when A's reply arrives, 1 != 2 and it is dropped.
     */
    private var requestVersion = 0
    /**
     * True from the end of onReportViewCreated until onDestroyView; this is the window in which
     * the lateinit views may be touched.
     */
    private var isViewReady = false
    /**
     * Event filter; renderState resets it to ALL when the new state has no stat for it.
     */
    private var currentCategory: CloudReportCategory = CloudReportCategory.ALL
    /**
     * When false, the summary shows at most six items.
     */
    private var isSummaryExpanded = false
    /**
     * Last rendered state, kept so the summary toggle and category clicks can re-render without a
     * new request.
     */
    private var currentUiState: CloudDailyReportUiState? = null

    private lateinit var tvTotalCount: TextView
    private lateinit var tvSummaryTitle: TextView
    private lateinit var summaryContainer: RecyclerView
    private lateinit var layoutSummaryToggle: LinearLayout
    private lateinit var tvSummaryToggle: TextView
    private lateinit var ivSummaryToggle: ImageView
    private lateinit var trendChart: BarChart
    private lateinit var sliderTrack: FrameLayout
    private lateinit var sliderThumb: View
    private lateinit var tvPeakHint: TextView
    private lateinit var layoutEventListContainer: FrameLayout
    private lateinit var tvEmptyEvents: TextView
    private lateinit var rvCategories: RecyclerView
    private lateinit var rvEvents: MaxHeightRecyclerView

    private lateinit var chartHelper: CloudDailyReportChartHelper

    private lateinit var categoryAdapter: CloudDailyReportCategoryAdapter
    private lateinit var summaryAdapter: CloudDailyReportSummaryAdapter
    private lateinit var eventAdapter: CloudDailyReportEventAdapter

    /**
     * On first creation the bundle is null, so fromName receives null and the summary starts
     * collapsed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentCategory = CloudReportCategory.fromName(savedInstanceState?.getString(STATE_REPORT_CATEGORY))
        isSummaryExpanded = savedInstanceState?.getBoolean(STATE_REPORT_SUMMARY_EXPAND, false) ?: false
    }

    override fun createReportView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_cloud_daily_report, container, false)

    /**
     * Views must be bound before the adapters and chart helper use them. The ready flag is set
     * last, so a date change arriving earlier does not refresh half-built views.
     */
    override fun onReportViewCreated(root: View, savedInstanceState: Bundle?) {
        bindViews(root)
        initSummaryRecyclerView()
        initCategoryRecyclerView()
        initRecyclerView()
        initTrendChart()
        isViewReady = true
    }

    /**
     * Unlike onHostDateChanged, this path does not check isViewReady before refreshing.
     */
    override fun initReportData() {
        refreshPage()
    }

    /**
     * While the views are not ready, only the date is stored; the next initReportData picks it up
     * through refreshPage.
     */
    override fun onHostDateChanged(currentDate: Calendar) {
        this.currentDate = cloneCalendar(currentDate)
        if (isViewReady) {
            refreshPage()
        }
    }

    /**
     * Bumping the version makes any in-flight request fail shouldHandleResponse, so no callback
     * writes to destroyed views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        isViewReady = false
        requestVersion++
        dismissDialog()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_REPORT_CATEGORY, currentCategory.name)
        outState.putBoolean(STATE_REPORT_SUMMARY_EXPAND, isSummaryExpanded)
    }

    private fun bindViews(root: View) {
        tvTotalCount = root.findViewById(R.id.tv_total_count)
        tvSummaryTitle = root.findViewById(R.id.tv_summary_title)
        summaryContainer = root.findViewById(R.id.layout_summary_container)
        layoutSummaryToggle = root.findViewById(R.id.layout_summary_toggle)
        tvSummaryToggle = root.findViewById(R.id.tv_summary_toggle)
        ivSummaryToggle = root.findViewById(R.id.iv_summary_toggle)
        trendChart = root.findViewById(R.id.chart_report_trend)
        sliderTrack = root.findViewById(R.id.layout_slider_track)
        sliderThumb = root.findViewById(R.id.view_slider_thumb)
        tvPeakHint = root.findViewById(R.id.tv_peak_hint)
        tvEmptyEvents = root.findViewById(R.id.tv_empty_events)
        layoutEventListContainer = root.findViewById(R.id.layout_event_list_container)
        rvCategories = root.findViewById(R.id.rv_report_categories)
        rvEvents = root.findViewById(R.id.rv_report_events)
    }

    /**
     * Nested scrolling is off so the list lays out inside the outer scrolling page instead of
     * scrolling by itself.
     */
    private fun initSummaryRecyclerView() {
        summaryAdapter = CloudDailyReportSummaryAdapter()
        summaryContainer.layoutManager = LinearLayoutManager(requireContext())
        summaryContainer.adapter = summaryAdapter
        summaryContainer.isNestedScrollingEnabled = false
    }

    private fun initCategoryRecyclerView() {
        // Clicking the chip that is already selected does nothing. Any other chip updates the
        // selection and refilters the cached events without a new request.
        categoryAdapter = CloudDailyReportCategoryAdapter { category ->
            if (currentCategory == category) return@CloudDailyReportCategoryAdapter
            currentCategory = category
            categoryAdapter.updateSelection(category)
            renderEventSection()
        }
        rvCategories.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rvCategories.adapter = categoryAdapter
        rvCategories.isNestedScrollingEnabled = false
    }

    private fun initRecyclerView() {
        // An event opens PushImgActivityNewest with the device did, the event type and a copy of
        // its message list. Nothing happens when no device with a non-empty did is selected. The
        // device's red-dot flag is cleared before launch.
        eventAdapter = CloudDailyReportEventAdapter { item ->
            val selectedReportDevice = getSelectedReportDevice()
            val did = selectedReportDevice?.did.orEmpty()
            if (TextUtils.isEmpty(did)) {
                return@CloudDailyReportEventAdapter
            }
            val intent = Intent(requireActivity(), PushImgActivityNewest::class.java).apply {
                putExtra("did", did)
                putExtra("is_cloud_report_source", true)
                putExtra("cloud_report_event_type", item.eventType)
                putParcelableArrayListExtra(
                    "cloud_report_message_list",
                    ArrayList(item.messageList)
                )
            }
            val deviceInfo = FList.getInstance().getDevice(did)
            deviceInfo?.isMsgRed = false
            startActivityForResult(intent, REQUEST_PUSH_ACTIVITY)
        }
        rvEvents.layoutManager = LinearLayoutManager(requireContext())
        rvEvents.adapter = eventAdapter
        rvEvents.isNestedScrollingEnabled = false
        setupEventListScroll()
        // Flips the expansion and re-renders from the cached state; before the first state
        // arrives, only the flag changes.
        layoutSummaryToggle.setOnClickListener {
            isSummaryExpanded = !isSummaryExpanded
            currentUiState?.let { renderSummarySection(it.summaryItems) }
        }
    }

    /**
     * Caps the event list at half the screen height, for example 1000 px on a 2000 px screen. If
     * the height cannot be read, the list keeps its default limit.
     */
    private fun setupEventListScroll() {
        try {
            val screenHeight = ScreenUtils.getScreenHeight(requireContext())
            if (screenHeight > 0) {
                rvEvents.maxHeightPx = (screenHeight * EVENT_LIST_MAX_HEIGHT_RATIO).toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Keeps drags inside the nested event list from being taken over by the parent scroll container
        rvEvents.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // Down and move events stop the parent from intercepting; up and cancel release it.
            // Returning false lets the RecyclerView still handle its own scrolling.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.actionMasked) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE ->
                        rv.parent?.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        rv.parent?.requestDisallowInterceptTouchEvent(false)
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    private fun initTrendChart() {
        chartHelper = CloudDailyReportChartHelper(requireActivity(), trendChart, sliderTrack, sliderThumb, tvPeakHint)
        chartHelper.init()
    }

    /**
     * Every call claims a new version, then either renders the empty state at once or issues the
     * detail request.
     */
    private fun refreshPage() {
        val currentRequestVersion = ++requestVersion
        val selectedReportDevice = getSelectedReportDevice()
        val did = selectedReportDevice?.did.orEmpty()
        val deviceSn = selectedReportDevice?.deviceSn.orEmpty()
        val reportId = getCurrentReportId().orEmpty()
        val date = getCurrentReportDayStr().orEmpty()
        // A push request is identified by its report id alone, so it skips both the day-string
        // check and canRequestDailyReportDetail.
        val isPushReportRequest = reportId.isNotEmpty() && isPushReportEntry()
        // The empty state is shown when a non-push request is not allowed, when there is neither a
        // usable device did nor a report id, or when a non-push request has no day string.
        if ((!isPushReportRequest && !canRequestDailyReportDetail()) ||
            ((selectedReportDevice == null || did.isEmpty()) && reportId.isEmpty()) ||
            (!isPushReportRequest && date.isEmpty())
        ) {
            dismissDialog()
            renderState(buildEmptyState())
            return
        }

        // The context is captured on the main thread, because the mapper runs later on a pool
        // thread while the fragment may be detaching.
        val mappingContext = requireContext()
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val loginName = preferences.getString("username", "") ?: ""
        // The user id is stored under the login name plus "_userId"; when either is missing, -1 is
        // sent.
        val userId = preferences.getLong(loginName + "_userId", -1L)
        showReportLoading()
        CloudDailyReportApi.getDailyReportDetail(
            requireContext(),
            CloudDailyReportDetailRequest(date, did, deviceSn, userId, reportId),
            object : CloudDailyReportApi.DetailCallback {
                override fun onSuccess(response: CloudDailyReportDetailResponse) {
                    // This first check skips the mapping work for replies that are already stale.
                    if (!shouldHandleResponse(currentRequestVersion)) {
                        return
                    }
                    // Mapping runs on the shared cached thread pool; only the final rendering goes
                    // back to the UI thread.
                    DevicesManage.getInstance().cachedThreadPool.execute {
                        val uiState = CloudDailyReportMapper.toUiState(
                            context = mappingContext,
                            response = response,
                            deviceDid = response.data?.did.orEmpty().ifEmpty { did }
                        )
                        activity?.runOnUiThread {
                            // Checked again, because the view may have been destroyed or a newer
                            // request started while mapping ran.
                            if (!shouldHandleResponse(currentRequestVersion)) {
                                return@runOnUiThread
                            }
                            dismissDialog()
                            // For push entries, the resolved tab, did, serial and day are passed
                            // to the base class before rendering, and only when the response
                            // carries data.
                            if (isPushReportRequest) {
                                response.data
                                    ?.let {
                                        onPushReportResolved(
                                            CloudPushReportLocation(
                                                reportTab = CloudReportTab.DAY,
                                                did = it.did.orEmpty(),
                                                deviceSn = it.deviceSn.orEmpty(),
                                                dayStart = it.dayStr.orEmpty()
                                            )
                                        )
                                    }
                            }
                            renderState(uiState)
                        }
                    }
                }

                // A failed request, if still current, ends loading and shows the empty state in
                // place of the previous content.
                override fun onFail(status: Int, msg: String) {
                    if (!shouldHandleResponse(currentRequestVersion)) {
                        return
                    }
                    dismissDialog()
                    renderState(buildEmptyState())
                }
            }
        )
    }

    /**
     * All three must hold: the views exist, the fragment is attached, and no newer request or view
     * teardown has happened since the call began.
     */
    private fun shouldHandleResponse(version: Int): Boolean {
        return isViewReady && isAdded && version == requestVersion
    }

    private fun buildEmptyState(): CloudDailyReportUiState {
        return CloudDailyReportMapper.buildEmptyState(requireContext())
    }

    /**
     * The category is reset before the chips and events are rendered, so the selected chip and the
     * event filter always agree with the new data.
     */
    private fun renderState(state: CloudDailyReportUiState) {
        publishFooterVisibility(true)
        currentUiState = state
        if (!state.categoryStats.any { it.category == currentCategory }) {
            currentCategory = CloudReportCategory.ALL
        }
        tvTotalCount.text = state.totalCount.toString()
        tvSummaryTitle.text = context?.getString(R.string.msg_report_summary_title)
        renderSummarySection(state.summaryItems)
        renderTrendSection(state)
        renderCategorySection(state.categoryStats)
        renderEventSection()
    }

    private fun renderSummarySection(items: List<CloudReportSummaryItem>) {
        // Example: 9 items while collapsed shows 6 and the toggle; 4 items shows all 4 and hides
        // the toggle.
        val displayCount = if (isSummaryExpanded) items.size else minOf(6, items.size)
        summaryAdapter.submitList(items.take(displayCount))

        val shouldShowToggle = items.size > 6
        layoutSummaryToggle.visibility = if (shouldShowToggle) View.VISIBLE else View.GONE
        if (shouldShowToggle) {
            tvSummaryToggle.text = getString(
                if (isSummaryExpanded) {
                    R.string.msg_report_collapse_all
                } else {
                    R.string.msg_report_expand_all
                }
            )
            // The arrow points the other way once the list is expanded.
            ivSummaryToggle.rotation = if (isSummaryExpanded) 180f else 0f
        }
    }

    private fun renderTrendSection(state: CloudDailyReportUiState) {
        chartHelper.render(state)
    }

    private fun renderCategorySection(categoryStats: List<CloudReportCategoryStat>) {
        // The chip row is hidden when the state has no category stats.
        rvCategories.visibility = if (categoryStats.isEmpty()) View.GONE else View.VISIBLE
        categoryAdapter.submitData(categoryStats, currentCategory)
    }

    /**
     * Does nothing before any state is rendered. ALL keeps every event; any other category keeps
     * only matching events.
     */
    private fun renderEventSection() {
        val uiState = currentUiState ?: return
        val filtered = uiState.eventItems.filter {
            currentCategory == CloudReportCategory.ALL || it.category == currentCategory
        }
        tvEmptyEvents.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        layoutEventListContainer.visibility = if (filtered.isEmpty()) View.GONE else View.VISIBLE
        eventAdapter.submitList(filtered)
        // Each new filter or state starts the list at its first item instead of the old scroll
        // position.
        if (filtered.isNotEmpty()) {
            rvEvents.scrollToPosition(0)
        }
    }
}
