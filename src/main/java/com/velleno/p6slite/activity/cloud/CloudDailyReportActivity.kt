/*
 * Runs a cloud report screen with day, week and month tabs, each backed by a fragment that is
 * created once and then shown or hidden. Opening the screen asks the server which known devices
 * have reports; the chosen device's latest report day becomes the day selection, and a due-time
 * request fills the footer. A push intent that carries a report id puts the screen into a
 * resolving state until the fragment calls onPushReportResolved; while that state or the push
 * context that follows it is set, show-report results do not change the selection. Monthly
 * day-status calendars are cached per device and month, and both the date picker and prev/next day
 * navigation read that cache. Version counters let callbacks from superseded requests be ignored.
 */
package com.velleno.p6slite.activity.cloud

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welteren.gcd10000.global.FList
import com.gyf.immersionbar.ImmersionBar
import com.velleno.p6slite.MyApplication
import com.velleno.p6slite.R
import com.velleno.p6slite.activity.BaseActivity
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity
import com.velleno.p6slite.adapter.select.SelectBean
import com.velleno.p6slite.dialog.CloudReportDatePickerDialog
import com.velleno.p6slite.http.manager.CloudDailyReportApi
import com.velleno.p6slite.model.DeviceInfo
import com.velleno.p6slite.model.cloud.CloudDailyReportCalendarRequest
import com.velleno.p6slite.model.cloud.CloudDailyReportCalendarResponse
import com.velleno.p6slite.model.cloud.CloudDailyReportDueTimeData
import com.velleno.p6slite.model.cloud.CloudDailyReportDueTimeRequest
import com.velleno.p6slite.model.cloud.CloudDailyReportDueTimeResponse
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportItem
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportRequest
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportResponse
import com.velleno.p6slite.model.cloud.CloudReportTab
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow
import com.velleno.p6slite.utils.LanguageUtils
import com.velleno.p6slite.utils.ScreenUtils
import com.velleno.p6slite.utils.TimeUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.LazyThreadSafetyMode

/**
 * Implements CloudBaseReportFragment.Host: the fragments read the selected device, report id and
 * day string from this activity, and they report footer visibility and resolved push locations
 * back to it.
 */
class CloudDailyReportActivity : BaseActivity(), CloudBaseReportFragment.Host {

    companion object {
        /**
         * Intent extra keys read by restorePushReportIntent; neither start overload sets
         * EXTRA_IS_PUSH_REPORT or EXTRA_REPORT_TAB.
         */
        const val EXTRA_DEVICE_DID = "did"
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_DEVICE_SN = "device_sn"
        const val EXTRA_REPORT_ID = "report_id"
        const val EXTRA_IS_PUSH_REPORT = "is_push_report"
        const val EXTRA_REPORT_TAB = "report_tab"

        /**
         * Bundle keys written by onSaveInstanceState and read back by restorePageState; the three
         * date keys hold midnight timestamps in milliseconds.
         */
        private const val STATE_REPORT_TAB = "cloud_report_tab"
        private const val STATE_DAY_REPORT_DATE = "cloud_day_report_date"
        private const val STATE_WEEK_REPORT_DATE = "cloud_week_report_date"
        private const val STATE_MONTH_REPORT_DATE = "cloud_month_report_date"
        private const val STATE_DEVICE_NAME = "cloud_report_device_name"
        private const val STATE_DEVICE_DID = "cloud_report_device_did"
        private const val STATE_DEVICE_SN = "cloud_report_device_sn"
        private const val STATE_REPORT_ID = "cloud_report_id"
        private const val STATE_REPORT_DAY_STR = "cloud_report_day_str"
        private const val STATE_REPORT_DAY_STATUS = "cloud_report_day_status"
        private const val STATE_IS_PUSH_REPORT_ENTRY = "cloud_is_push_report_entry"
        private const val STATE_IS_PUSH_REPORT_CONTEXT_ACTIVE = "cloud_is_push_report_context_active"
        /**
         * Tags let showFragment find a fragment that already exists, including one the fragment
         * manager restored after recreation, and reuse it instead of adding a second copy.
         */
        private const val TAG_DAY = "cloud_report_day_fragment"
        private const val TAG_WEEK = "cloud_report_week_fragment"
        private const val TAG_MONTH = "cloud_report_month_fragment"
        /**
         * Day statuses as the calendar response reports them. READY is the only value that allows
         * canRequestDailyReportDetail and the only one prev/next day navigation stops on; UNKNOWN
         * marks a day whose month is still loading or has no entry for it.
         */
        private const val DAY_REPORT_STATUS_NO_REPORT = 0
        private const val DAY_REPORT_STATUS_GENERATING = 1
        private const val DAY_REPORT_STATUS_READY = 2
        private const val DAY_REPORT_STATUS_UNKNOWN = -1
        private const val DUE_STATUS_EXPIRED = 0
        /**
         * isShow value an item needs before its device is offered in the selector.
         */
        private const val SHOW_REPORT_DEVICE_VISIBLE = 1
        /**
         * agreement value in the due-time data that hides the footer.
         */
        private const val AUTO_RENEWAL_ENABLED = 1

        /**
         * Starts with no device did, so the show-report result selects the first listed device.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CloudDailyReportActivity::class.java))
        }

        /**
         * The given did is preferred when the show-report result lists it, and otherwise the first
         * listed device is used. The push flag is not set, so reportId only lasts until
         * applyLatestReportDevice clears it.
         */
        fun start(
            context: Context,
            did: String,
            deviceName: String = "",
            deviceSn: String = "",
            reportId: String = ""
        ) {
            val intent = Intent(context, CloudDailyReportActivity::class.java).apply {
                putExtra(EXTRA_DEVICE_DID, did)
                putExtra(EXTRA_DEVICE_NAME, deviceName)
                putExtra(EXTRA_DEVICE_SN, deviceSn)
                putExtra(EXTRA_REPORT_ID, reportId)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Lazy, so the language check runs on first use rather than during construction; NONE skips
     * lazy's locking.
     */
    private val dayFormat by lazy(LazyThreadSafetyMode.NONE) {
        if (LanguageUtils.isSimpleChinese(mContext)) SimpleDateFormat("M月d日") else SimpleDateFormat("M.dd")
    }
    private val weekFormat by lazy(LazyThreadSafetyMode.NONE) { SimpleDateFormat("M.dd") }
    /**
     * English locale with zero padding keeps these yyyy-MM-dd and yyyy-MM strings stable as cache
     * keys and lets plain string comparison follow date order: month 09 sorts before 10.
     */
    private val reportDayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    private val reportMonthFormat = SimpleDateFormat("yyyy-MM", Locale.ENGLISH)

    private lateinit var tvTabDay: TextView
    private lateinit var tvTabWeek: TextView
    private lateinit var tvTabMonth: TextView
    private lateinit var vTabDay: View
    private lateinit var vTabWeek: View
    private lateinit var vTabMonth: View
    private lateinit var ivReportDate: ImageView
    private lateinit var tvDate: TextView
    private lateinit var layoutPrevDate: View
    private lateinit var layoutNextDate: View
    private lateinit var tvDeviceName: TextView
    private lateinit var layoutReportFooter: View
    private lateinit var tvFooterAction: TextView

    /**
     * Kept so that a finished calendar load can redraw the open month; cleared on dismiss or
     * destroy.
     */
    private var datePickerDialog: CloudReportDatePickerDialog? = null

    /**
     * The tab whose date, fragment and tab style are shown; switchTab and push restoration change
     * it.
     */
    private var currentTab: CloudReportTab = CloudReportTab.DAY
    private var activeFragment: CloudBaseReportFragment? = null
    /**
     * Each tab keeps its own selection, always normalized to local midnight.
     * resetSelectedDatesToDefaultPeriods puts week and month one period before today.
     */
    private var daySelectedDate: Calendar = createDayCalendar(System.currentTimeMillis())
    private var weekSelectedDate: Calendar = createDayCalendar(System.currentTimeMillis())
    private var monthSelectedDate: Calendar = createDayCalendar(System.currentTimeMillis())
    private var currentDeviceName: String = ""
    private var currentDeviceDid: String = ""
    private var currentDeviceSn: String = ""
    private var currentReportId: String = ""
    /**
     * Day string (yyyy-MM-dd) and status of the selected day report, given to the fragments
     * through the Host methods.
     */
    private var currentReportDayStr: String = ""
    private var currentReportDayStatus: Int = -1
    /**
     * Bumped for each uncached day selection, so only the latest selection's calendar callback
     * writes currentReportDayStatus.
     */
    private var currentDaySelectionVersion: Int = 0
    /**
     * Bumped by tab switches, device changes, day selection and the no-device reset, so a pending
     * prev/next day search whose month load finishes late does nothing.
     */
    private var currentDayNavigationVersion: Int = 0
    /**
     * True from a push intent with a report id until onPushReportResolved handles it.
     */
    private var isResolvingPushReport: Boolean = false
    /**
     * True after a push location is applied, until the user changes tab, date or device. Either
     * flag stops show-report results and the no-device reset from replacing the selection.
     */
    private var isPushReportContextActive: Boolean = false
    /**
     * Version counters for the due-time and show-report requests; a response acts only while its
     * captured value is still current.
     */
    internal var dueTimeRequestVersion: Int = 0
    internal var showReportRequestVersion: Int = 0
    /**
     * Set by the active fragment; the footer shows only while this is true and auto-renewal is
     * off.
     */
    private var isReportContentFooterVisible = true

    /**
     * Filled together by applyShowReportResult: one DeviceInfo and one item per did, in response
     * order, with the first item winning for a duplicate did.
     */
    private val reportDevices = mutableListOf<DeviceInfo>()
    private val reportShowItemMap = linkedMapOf<String, CloudDailyReportShowReportItem>()
    /**
     * Due-time data keyed by trimmed did; entries are kept across device switches, so switching
     * back shows cached text at once.
     */
    private val dueTimeCache = mutableMapOf<String, CloudDailyReportDueTimeData>()
    /**
     * Key "<did>_yyyy-MM" maps each day string of that month to its status. Failed loads store
     * nothing, so they are retried on the next request.
     */
    private val calendarStatusCache = mutableMapOf<String, MutableMap<String, Int>>()
    /**
     * Months with a request in flight; a second request for the same key only queues its callback.
     */
    private val loadingCalendarKeys = mutableSetOf<String>()
    private val pendingCalendarCallbacks = hashMapOf<String, MutableList<() -> Unit>>()

    /**
     * State is restored before super.onCreate, so the fields are already set by the time the base
     * class's onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        restorePageState(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    /**
     * Drops the dialog reference so a calendar load that finishes after destruction does not reach
     * the dialog.
     */
    override fun onDestroy() {
        datePickerDialog = null
        super.onDestroy()
    }

    /**
     * Both push flags are saved, so a push entry still waiting to be resolved resumes after
     * recreation. The calendar, due-time and device caches are not saved and are fetched again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_REPORT_TAB, currentTab.name)
        outState.putLong(STATE_DAY_REPORT_DATE, daySelectedDate.timeInMillis)
        outState.putLong(STATE_WEEK_REPORT_DATE, weekSelectedDate.timeInMillis)
        outState.putLong(STATE_MONTH_REPORT_DATE, monthSelectedDate.timeInMillis)
        outState.putString(STATE_DEVICE_NAME, currentDeviceName)
        outState.putString(STATE_DEVICE_DID, currentDeviceDid)
        outState.putString(STATE_DEVICE_SN, currentDeviceSn)
        outState.putString(STATE_REPORT_ID, currentReportId)
        outState.putString(STATE_REPORT_DAY_STR, currentReportDayStr)
        outState.putInt(STATE_REPORT_DAY_STATUS, currentReportDayStatus)
        outState.putBoolean(STATE_IS_PUSH_REPORT_ENTRY, isResolvingPushReport)
        outState.putBoolean(STATE_IS_PUSH_REPORT_CONTEXT_ACTIVE, isPushReportContextActive)
    }

    /**
     * bindViews has to run first because the render calls use the lateinit views. showFragment
     * comes before loadShowReportDevices, so the fragment exists when the device result notifies
     * it.
     */
    override fun setUpView() {
        hideCommonTitle()
        initStatusBarStyle()
        bindViews()
        // Falls back to the generic device label when neither saved state nor the intent gave a
        // name.
        tvDeviceName.text = currentDeviceName.takeIf { it.isNotEmpty() }
            ?: getString(R.string.dev_info_name)
        renderFooterActionText()
        renderTabState()
        renderDate()
        showFragment(currentTab)
        loadShowReportDevices()
        applyAndroid16EdgeToEdge(R.color.cloud_report_bg_end, true)
        // From API 35 the page drawable goes on the root view, and the base background and status
        // bar view take the report's start colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            mRootView.setBackgroundResource(R.drawable.bg_cloud_report_page)
            setRootBackground(R.color.cloud_report_bg_start)
            statusBarView?.setBackgroundResource(R.color.cloud_report_bg_start)
        }
    }

    override fun setUpListeners() {
        findViewById<View>(R.id.layout_report_back).setOnClickListener { finish() }
        findViewById<View>(R.id.ll_date).setOnClickListener { showDatePickerDialog() }
        // Prev and next pass -1 and +1; shiftDate decides per tab what a step means.
        layoutPrevDate.setOnClickListener { shiftDate(-1) }
        layoutNextDate.setOnClickListener { shiftDate(1) }
        findViewById<View>(R.id.layout_device_selector).setOnClickListener { showDeviceListDialog() }
        tvFooterAction.setOnClickListener {
            jumpObs()
        }
        tvTabDay.setOnClickListener { switchTab(CloudReportTab.DAY) }
        tvTabWeek.setOnClickListener { switchTab(CloudReportTab.WEEK) }
        tvTabMonth.setOnClickListener { switchTab(CloudReportTab.MONTH) }
    }

    /**
     * Only push intents change the screen; for any other intent the page stays as it is, although
     * getIntent now returns the new one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!intent.getBooleanExtra(EXTRA_IS_PUSH_REPORT, false)) {
            return
        }
        // Dates are reset and the extras read again before rendering, so the tab and date shown
        // follow the new push. showFragment reuses the existing fragment and notifies it of the
        // date.
        resetSelectedDatesToDefaultPeriods()
        restorePushReportIntent()
        renderTabState()
        renderDate()
        showFragment(currentTab)
        loadShowReportDevices()
    }

    /**
     * Opens the web view for the current did, which is empty when no device has reports.
     */
    private fun jumpObs() {
        val intent = Intent(
            mContext,
            ObsOfflineWebviewActivity::class.java
        )
        intent.putExtra("did", currentDeviceDid)
        intent.putExtra("OBS_TYPE", 0)
        intent.putExtra("isObsPush",true)
        startActivity(intent)
    }

    /**
     * Called by the fragment; renderFooterVisibility combines this with the auto-renewal flag.
     */
    override fun onReportFooterVisibilityChanged(visible: Boolean) {
        isReportContentFooterVisible = visible
        renderFooterVisibility()
    }

    /**
     * Returns null only when no did is selected. For a did the device list does not know, it
     * builds a DeviceInfo from the stored did, name and sn so requests can still be sent.
     */
    override fun getSelectedReportDevice(): DeviceInfo? {
        if (currentDeviceDid.isEmpty()) {
            return null
        }
        return FList.getInstance().getDevice(currentDeviceDid) ?: DeviceInfo().apply {
            did = currentDeviceDid
            nickName = currentDeviceName
            deviceSn = currentDeviceSn
        }
    }

    override fun getCurrentReportId(): String = currentReportId

    override fun getCurrentReportDayStr(): String = currentReportDayStr

    /**
     * True only for a selected device and day whose status is READY. A day picked while its month
     * is loading stays UNKNOWN, so detail requests wait until the calendar arrives.
     */
    override fun canRequestDailyReportDetail(): Boolean {
        return currentDeviceDid.isNotEmpty() &&
            currentReportDayStr.isNotEmpty() &&
            currentReportDayStatus == DAY_REPORT_STATUS_READY
    }

    override fun isPushReportEntry(): Boolean = isResolvingPushReport

    /**
     * Ignored unless a push is still being resolved and the location is for the tab on screen, so
     * a late or repeated call cannot move the selection.
     */
    override fun onPushReportResolved(location: CloudPushReportLocation) {
        if (!isResolvingPushReport || location.reportTab != currentTab) {
            return
        }
        if (location.did.isEmpty()) {
            return
        }

        // Week uses dayStart like day, because the week label and range checks derive the week
        // from any day in it. Month needs a "yyyy-MM" value, and an unparseable date leaves the
        // push unresolved.
        val targetCalendar = when (location.reportTab) {
            CloudReportTab.DAY -> parseReportDay(location.dayStart)
            CloudReportTab.WEEK -> parseReportDay(location.dayStart)
            CloudReportTab.MONTH -> parseReportMonth(location.month)
        } ?: return

        val targetDevice = FList.getInstance().getDevice(location.did) ?: DeviceInfo().apply {
            did = location.did
            deviceSn = location.deviceSn
        }

        applySelectedDevice(targetDevice)
        // A device from the device list may have no sn; the sn from the push location fills it in.
        if (currentDeviceSn.isEmpty()) {
            currentDeviceSn = location.deviceSn
        }
        when (location.reportTab) {
            CloudReportTab.DAY -> {
                // The day from the push is marked READY directly, without waiting for its calendar
                // month.
                daySelectedDate = targetCalendar
                currentReportDayStr = location.dayStart
                currentReportDayStatus = DAY_REPORT_STATUS_READY
            }
            CloudReportTab.WEEK -> weekSelectedDate = targetCalendar
            CloudReportTab.MONTH -> monthSelectedDate = targetCalendar
        }
        // Clearing the id and setting the context flag together stop the fragment from resolving
        // the same push twice, and stop later show-report results from overriding this selection.
        currentReportId = ""
        isResolvingPushReport = false
        isPushReportContextActive = true
        tvDeviceName.text = currentDeviceName
        requestDueTimeForCurrentDevice()
        renderTabState()
        renderDate()
    }

    /**
     * Without a bundle the state comes from the intent. With one, saved values win and the intent
     * is not read again; a saved date replaces the default only when it is positive.
     */
    private fun restorePageState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            resetSelectedDatesToDefaultPeriods()
            restorePushReportIntent()
            return
        }

        currentTab = CloudReportTab.fromName(savedInstanceState.getString(STATE_REPORT_TAB))
        currentDeviceName = savedInstanceState.getString(STATE_DEVICE_NAME).orEmpty()
        currentDeviceDid = savedInstanceState.getString(STATE_DEVICE_DID).orEmpty()
        currentDeviceSn = savedInstanceState.getString(STATE_DEVICE_SN).orEmpty()
        currentReportId = savedInstanceState.getString(STATE_REPORT_ID).orEmpty()
        currentReportDayStr = savedInstanceState.getString(STATE_REPORT_DAY_STR).orEmpty()
        currentReportDayStatus = savedInstanceState.getInt(STATE_REPORT_DAY_STATUS, -1)
        isResolvingPushReport = savedInstanceState.getBoolean(STATE_IS_PUSH_REPORT_ENTRY, false)
        isPushReportContextActive = savedInstanceState.getBoolean(STATE_IS_PUSH_REPORT_CONTEXT_ACTIVE, false)
        restoreSavedDate(savedInstanceState, STATE_DAY_REPORT_DATE)?.let { daySelectedDate = it }
        restoreSavedDate(savedInstanceState, STATE_WEEK_REPORT_DATE)?.let { weekSelectedDate = it }
        restoreSavedDate(savedInstanceState, STATE_MONTH_REPORT_DATE)?.let { monthSelectedDate = it }
    }

    /**
     * Push mode needs both the flag and a non-empty report id. Only then is the tab taken from the
     * extras and the day cleared until the fragment resolves it; otherwise currentTab keeps its
     * value.
     */
    private fun restorePushReportIntent() {
        currentDeviceDid = intent.getStringExtra(EXTRA_DEVICE_DID).orEmpty()
        currentDeviceName = intent.getStringExtra(EXTRA_DEVICE_NAME).orEmpty()
        currentDeviceSn = intent.getStringExtra(EXTRA_DEVICE_SN).orEmpty()
        currentReportId = intent.getStringExtra(EXTRA_REPORT_ID).orEmpty()
        isResolvingPushReport = intent.getBooleanExtra(EXTRA_IS_PUSH_REPORT, false) &&
            currentReportId.isNotEmpty()
        isPushReportContextActive = false
        if (isResolvingPushReport) {
            currentTab = CloudReportTab.fromName(intent.getStringExtra(EXTRA_REPORT_TAB))
            currentReportDayStr = ""
            currentReportDayStatus = -1
        }
    }

    /**
     * Day is today, week is the same weekday a week earlier, and month is the same day a month
     * earlier. Calendar clamps the day, so a 31st moves to the last day of a shorter previous
     * month.
     */
    private fun resetSelectedDatesToDefaultPeriods() {
        val today = buildTodayCalendar()
        daySelectedDate = createDayCalendar(today.timeInMillis)
        weekSelectedDate = createDayCalendar(today.timeInMillis).apply {
            add(Calendar.WEEK_OF_YEAR, -1)
        }
        monthSelectedDate = createDayCalendar(today.timeInMillis).apply {
            add(Calendar.MONTH, -1)
        }
    }

    private fun initStatusBarStyle() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.cloud_report_bg_start)
            .autoDarkModeEnable(true)
            .flymeOSStatusBarFontColor(R.color.black)
            .init()
    }

    private fun bindViews() {
        tvTabDay = findViewById(R.id.tv_tab_day)
        tvTabWeek = findViewById(R.id.tv_tab_week)
        tvTabMonth = findViewById(R.id.tv_tab_month)
        vTabDay = findViewById(R.id.v_tab_day)
        vTabWeek = findViewById(R.id.v_tab_week)
        vTabMonth = findViewById(R.id.v_tab_month)
        ivReportDate = findViewById(R.id.iv_report_date)
        tvDate = findViewById(R.id.tv_report_date)
        layoutPrevDate = findViewById(R.id.layout_prev_date)
        layoutNextDate = findViewById(R.id.layout_next_date)
        tvDeviceName = findViewById(R.id.tv_device_name)
        layoutReportFooter = findViewById(R.id.layout_report_footer)
        tvFooterAction = findViewById(R.id.tv_footer_action)
    }

    /**
     * The request carries every non-blank did in home-list order, joined with commas. With no did
     * or no signed-in user the no-device state is applied without a request.
     */
    private fun loadShowReportDevices() {
        val deviceSnArr = FList.getInstance().list()
            .filterNotNull()
            .mapNotNull { it.did?.takeUnless { did -> did.isBlank() } }
            .joinToString(",")
        val userId = getCurrentUserId()
        if (deviceSnArr.isEmpty() || userId <= 0L) {
            applyNoReportDevicesState()
            return
        }

        // Responses of superseded requests are ignored
        val requestVersion = ++showReportRequestVersion
        CloudDailyReportApi.getShowReportDevices(
            this,
            CloudDailyReportShowReportRequest(dids = deviceSnArr, userId = userId),
            object : CloudDailyReportApi.ShowReportCallback {
                override fun onSuccess(response: CloudDailyReportShowReportResponse) {
                    if (requestVersion != showReportRequestVersion) {
                        return
                    }
                    applyShowReportResult(response.data?.dayExistList ?: emptyList())
                }

                override fun onFail(status: Int, msg: String) {
                    if (requestVersion != showReportRequestVersion) {
                        return
                    }
                    applyNoReportDevicesState()
                }
            }
        )
    }

    /**
     * An item counts only when its did is non-blank, its dayStr is non-empty, isShow is 1 and the
     * device list knows the did. Duplicate dids keep the first item.
     */
    internal fun applyShowReportResult(items: List<CloudDailyReportShowReportItem>) {
        reportDevices.clear()
        reportShowItemMap.clear()
        items.forEach { item ->
            val did = item.did.orEmpty().trim()
            if (did.isEmpty()) {
                return@forEach
            }
            if (item.dayStr.isNullOrEmpty() || item.isShow != SHOW_REPORT_DEVICE_VISIBLE) {
                return@forEach
            }
            val device = FList.getInstance().getDevice(did) ?: return@forEach
            if (reportShowItemMap.containsKey(did)) {
                return@forEach
            }
            reportShowItemMap[did] = item
            reportDevices.add(device)
        }

        // In push mode the lists are still rebuilt so the selector works, but the pushed selection
        // stays.
        if (isResolvingPushReport || isPushReportContextActive) {
            return
        }

        if (reportDevices.isEmpty()) {
            applyNoReportDevicesState()
            return
        }

        // Keeps the current device when it has a report, otherwise takes the first listed.
        // Example: with current did B and items for A and B, B stays selected; with current did C,
        // A is chosen.
        val targetDevice = reportDevices.firstOrNull { it.did == currentDeviceDid }
            ?: reportDevices.first()
        applyLatestReportDevice(targetDevice, reportShowItemMap[targetDevice.did.orEmpty()])
    }

    /**
     * Does nothing in push mode. Otherwise it clears the device and report fields, sets status
     * NO_REPORT, resets all tab dates, and bumps the navigation version to cancel a pending day
     * search.
     */
    internal fun applyNoReportDevicesState() {
        if (isResolvingPushReport || isPushReportContextActive) {
            return
        }
        currentDayNavigationVersion++
        reportDevices.clear()
        reportShowItemMap.clear()
        currentDeviceDid = ""
        currentDeviceSn = ""
        currentDeviceName = getString(R.string.dev_info_name)
        currentReportId = ""
        currentReportDayStr = ""
        currentReportDayStatus = DAY_REPORT_STATUS_NO_REPORT
        resetSelectedDatesToDefaultPeriods()
        tvDeviceName.text = currentDeviceName
        renderFooterActionText()
        renderDate()
        notifyActiveFragmentDateChanged()
    }

    /**
     * Leaves push mode without restoring the pushed state, then selects the device's latest report
     * day as READY. A missing dayStr falls back to the no-device state.
     */
    private fun applyLatestReportDevice(
        device: DeviceInfo,
        showReportItem: CloudDailyReportShowReportItem?
    ) {
        clearPushReportEntry(restoreLatestDaily = false)
        currentDayNavigationVersion++
        val latestDay = showReportItem?.dayStr.orEmpty()
        if (latestDay.isEmpty()) {
            applyNoReportDevicesState()
            return
        }

        applySelectedDevice(device)
        currentReportId = ""
        currentReportDayStr = latestDay
        currentReportDayStatus = DAY_REPORT_STATUS_READY
        // A dayStr that cannot be parsed still keeps the READY string but shows today's date.
        daySelectedDate = parseReportDay(latestDay) ?: buildTodayCalendar()
        tvDeviceName.text = currentDeviceName
        requestDueTimeForCurrentDevice()
        renderDate()
        notifyActiveFragmentDateChanged()
    }

    /**
     * Only devices with reports are offered. The callback index refers to the sorted list, so the
     * device is looked up there; choosing the current device again reloads its latest report.
     */
    private fun showDeviceListDialog() {
        if (reportDevices.isEmpty()) {
            return
        }
        val sortedReportDevices = sortDevicesByHomeOrder(reportDevices)
        val dataList = ArrayList<SelectBean>()
        sortedReportDevices.forEach { device ->
            dataList.add(SelectBean(resolveDeviceDisplayName(device), currentDeviceDid == device.did))
        }
        val selectNewPopupWindow = SelectNewPopupWindow(mContext, findViewById(R.id.layout_device_selector))
        selectNewPopupWindow.setList(true, dataList)
        selectNewPopupWindow.setCallback { index ->
            selectNewPopupWindow.dismissPopupWindow()
            sortedReportDevices.getOrNull(index)?.let { selectedDevice ->
                applyLatestReportDevice(selectedDevice, reportShowItemMap[selectedDevice.did.orEmpty()])
            }
        }
        selectNewPopupWindow.show()
        selectNewPopupWindow.setTextSelMode(true)
    }

    /**
     * Orders devices by their first position in the home device list. Devices not in that list get
     * Int.MAX_VALUE and go last, and sortedBy is stable, so ties keep their order. Example: home
     * order [C, A, B] sorts [A, B] to [A, B] and [B, C] to [C, B].
     */
    private fun sortDevicesByHomeOrder(devices: List<DeviceInfo>): List<DeviceInfo> {
        val homePageIndexMap = hashMapOf<String, Int>()
        FList.getInstance().list().filterNotNull().forEachIndexed { index, device ->
            val did = device.did?.trim().orEmpty()
            if (did.isNotEmpty() && !homePageIndexMap.containsKey(did)) {
                homePageIndexMap[did] = index
            }
        }
        return devices.sortedBy { device ->
            val did = device.did?.trim().orEmpty()
            homePageIndexMap[did] ?: Int.MAX_VALUE
        }
    }

    /**
     * Leaving a push context here restores the device's latest daily report, since the default
     * restoreLatestDaily is true, before the new tab is rendered.
     */
    private fun switchTab(targetTab: CloudReportTab) {
        if (currentTab == targetTab) {
            return
        }
        clearPushReportEntry()
        currentDayNavigationVersion++
        currentTab = targetTab
        renderTabState()
        renderDate()
        showFragment(targetTab)
    }

    /**
     * Hides every other tab fragment, then shows the target or adds it on first use.
     * commitNowAllowingStateLoss runs the transaction at once, so the fragment is attached before
     * it is stored and notified, and it is allowed even after state was saved.
     */
    private fun showFragment(targetTab: CloudReportTab) {
        val transaction = supportFragmentManager.beginTransaction()
        val targetTag = fragmentTag(targetTab)
        val targetFragment = supportFragmentManager.findFragmentByTag(targetTag) as? CloudBaseReportFragment
        listOf(TAG_DAY, TAG_WEEK, TAG_MONTH).forEach { tag ->
            val fragment = supportFragmentManager.findFragmentByTag(tag)
            if (fragment != null && fragment !== targetFragment) {
                transaction.hide(fragment)
            }
        }

        val fragment = if (targetFragment == null) {
            createFragment(targetTab).also {
                transaction.add(R.id.layout_report_content, it, targetTag)
            }
        } else {
            transaction.show(targetFragment)
            targetFragment
        }
        transaction.commitNowAllowingStateLoss()
        activeFragment = fragment
        notifyActiveFragmentDateChanged()
    }

    private fun createFragment(reportTab: CloudReportTab): CloudBaseReportFragment {
        return when (reportTab) {
            CloudReportTab.DAY -> CloudDailyReportFragment.newInstance()
            CloudReportTab.WEEK -> CloudWeeklyReportFragment.newInstance()
            CloudReportTab.MONTH -> CloudMonthlyReportFragment.newInstance()
        }
    }

    private fun fragmentTag(reportTab: CloudReportTab): String {
        return when (reportTab) {
            CloudReportTab.DAY -> TAG_DAY
            CloudReportTab.WEEK -> TAG_WEEK
            CloudReportTab.MONTH -> TAG_MONTH
        }
    }

    private fun renderTabState() {
        bindTabState(tvTabDay, vTabDay, currentTab == CloudReportTab.DAY)
        bindTabState(tvTabWeek, vTabWeek, currentTab == CloudReportTab.WEEK)
        bindTabState(tvTabMonth, vTabMonth, currentTab == CloudReportTab.MONTH)
    }

    private fun bindTabState(textView: TextView, indicator: View, selected: Boolean) {
        textView.setTextColor(
            ContextCompat.getColor(
                this,
                if (selected) R.color.cloud_report_primary else R.color.cloud_report_text_primary
            )
        )
        indicator.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }

    private fun renderDate() {
        bindDateStyle()
        tvDate.text = buildDisplayDateText()
        bindNextDateState()
    }

    /**
     * The calendar icon and its 8dp gap appear only on the day tab, which is the only tab that
     * opens the date picker.
     */
    private fun bindDateStyle() {
        val isDayTab = currentTab == CloudReportTab.DAY
        ivReportDate.visibility = if (isDayTab) View.VISIBLE else View.GONE
        (tvDate.layoutParams as LinearLayout.LayoutParams).apply {
            marginStart = if (isDayTab) ScreenUtils.dip2px(MyApplication.app, 8f) else 0
            tvDate.layoutParams = this
        }
    }

    /**
     * Week shows Monday to Sunday of the selected week, e.g. "3.04~3.10"; month shows "yyyy-MM".
     */
    private fun buildDisplayDateText(): String {
        val selectedDate = getCurrentTabDate()
        return when (currentTab) {
            CloudReportTab.DAY -> dayFormat.format(selectedDate.time)
            CloudReportTab.WEEK -> {
                val weekStart = startOfWeek(selectedDate)
                val weekEnd = endOfWeek(selectedDate)
                "${weekFormat.format(weekStart.time)}~${weekFormat.format(weekEnd.time)}"
            }
            CloudReportTab.MONTH -> reportMonthFormat.format(selectedDate.time)
        }
    }

    /**
     * The day tab uses an asynchronous search for the nearest ready report. Week and month move
     * one whole period and refuse to move past the current one.
     */
    private fun shiftDate(offset: Int) {
        if (currentTab == CloudReportTab.DAY) {
            shiftDailyDate(offset)
            return
        }
        // getCurrentTabDate returns a copy, so add() here changes only the candidate.
        val candidate = getCurrentTabDate().apply {
            when (currentTab) {
                CloudReportTab.DAY -> Unit
                CloudReportTab.WEEK -> add(Calendar.WEEK_OF_YEAR, offset)
                CloudReportTab.MONTH -> add(Calendar.MONTH, offset)
            }
        }
        // Example: while the current week is selected, +1 gives a week whose Monday is after this
        // week's Monday, so the step is rejected; -1 is always accepted.
        if (currentTab == CloudReportTab.DAY || isAfterAllowedRange(candidate)) {
            return
        }
        setSelectedDate(currentTab, candidate)
        // A manual date change ends any push context but keeps the pushed device.
        clearPushReportEntry(restoreLatestDaily = false)
        renderDate()
        notifyActiveFragmentDateChanged()
    }

    /**
     * Only steps of -1 or +1 are searched. The search looks only in the month of the selected day,
     * loading it first if needed; if there is no READY day on that side within the month, the
     * toast is shown.
     */
    private fun shiftDailyDate(direction: Int) {
        if (direction != -1 && direction != 1) {
            return
        }
        val targetDevice = getSelectedReportDevice()
        val deviceDid = targetDevice?.did.orEmpty()
        if (targetDevice == null || deviceDid.isEmpty()) {
            showNoAdjacentDailyReportToast()
            return
        }

        // The version and copies are captured now, so the callback works from the day selected at
        // the time of the tap and is dropped if anything moved on in between.
        val requestVersion = ++currentDayNavigationVersion
        val anchorDate = createDayCalendar(daySelectedDate.timeInMillis)
        val searchMonth = startOfMonth(daySelectedDate)

        ensureCalendarMonthLoaded(targetDevice, reportMonthFormat.format(searchMonth.time)) {
            if (requestVersion != currentDayNavigationVersion) {
                return@ensureCalendarMonthLoaded
            }
            val targetDate = findAdjacentReadyDailyDateInMonth(
                deviceDid = deviceDid,
                searchMonth = searchMonth,
                anchorDate = anchorDate,
                direction = direction
            )
            if (targetDate != null) {
                selectDailyDate(targetDate)
            } else {
                showNoAdjacentDailyReportToast()
            }
        }
    }

    /**
     * Uses string comparison on zero-padded yyyy-MM-dd values. Example: with READY days ending
     * -03, -10 and -17 and an anchor ending -12, -1 gives -10 and +1 gives -17.
     */
    private fun findAdjacentReadyDailyDateInMonth(
        deviceDid: String,
        searchMonth: Calendar,
        anchorDate: Calendar,
        direction: Int
    ): Calendar? {
        val readyDays = getReadyDailyReportDays(deviceDid, searchMonth)
        if (readyDays.isEmpty()) {
            return null
        }
        val currentDayStr = reportDayFormat.format(anchorDate.time)
        val targetDayStr = if (direction < 0) {
            readyDays.lastOrNull { it < currentDayStr }
        } else {
            readyDays.firstOrNull { it > currentDayStr }
        }
        return targetDayStr?.let(::parseReportDay)
    }

    /**
     * Returns nothing until the month is cached; the days are sorted ascending for the search
     * above.
     */
    private fun getReadyDailyReportDays(deviceDid: String, monthDate: Calendar): List<String> {
        if (deviceDid.isEmpty()) {
            return emptyList()
        }
        val month = reportMonthFormat.format(monthDate.time)
        val cacheKey = buildCalendarCacheKey(deviceDid, month)
        val cache = calendarStatusCache[cacheKey] ?: return emptyList()
        return cache.filterValues { it == DAY_REPORT_STATUS_READY }.keys.sorted()
    }

    private fun showNoAdjacentDailyReportToast() {
        showToast(getString(R.string.msg_report_calendar_no_report))
    }

    /**
     * Opens only on the day tab, with future days capped at today. Cell states come from the
     * calendar cache, and each month the dialog displays is requested as it appears.
     */
    private fun showDatePickerDialog() {
        if (currentTab != CloudReportTab.DAY) {
            return
        }
        val initialDate = CloudReportDatePickerDialog.Config(daySelectedDate.timeInMillis).apply {
            maxTimeMillis = buildTodayCalendar().timeInMillis
            statusProvider = CloudReportDatePickerDialog.DateCellStatusProvider { date, _ ->
                buildCalendarCellStatus(date)
            }
            // Returning true accepts only READY days. Days with no report or a report being
            // generated show a toast, and NONE covers months not loaded yet and unknown status
            // codes.
            onDateSelectedListener = CloudReportDatePickerDialog.OnDateSelectedListener { selectedDate, status ->
                when (status) {
                    CloudReportDatePickerDialog.CellStatus.EMPTY -> {
                        showToast(getString(R.string.msg_report_calendar_no_report))
                        false
                    }
                    CloudReportDatePickerDialog.CellStatus.GENERATING -> {
                        showToast(getString(R.string.msg_report_calendar_generating))
                        false
                    }
                    CloudReportDatePickerDialog.CellStatus.NONE -> false
                    else -> {
                        selectDailyDate(createDayCalendar(selectedDate))
                        true
                    }
                }
            }
            onDisplayMonthChangedListener = CloudReportDatePickerDialog.OnDisplayMonthChangedListener { yearMonth ->
                requestCalendarForMonth(yearMonth)
            }
        }
        // The dismiss listener clears the field only when it still points to this dialog, so
        // dismissing an older dialog cannot clear a newer one.
        datePickerDialog = CloudReportDatePickerDialog(this, initialDate).also { dialog ->
            dialog.setOnDismissListener {
                if (datePickerDialog === dialog) {
                    datePickerDialog = null
                }
            }
            dialog.show()
        }
        // Requested after show, so a month already cached is drawn from the status provider and an
        // uncached one refreshes the dialog when it arrives.
        requestCalendarForMonth(daySelectedDate)
    }

    /**
     * Selects a day and works out its status from the cached calendar; without a cached month it
     * shows UNKNOWN at once and updates after the load. With no device, the status is NO_REPORT.
     */
    private fun selectDailyDate(targetDate: Calendar) {
        currentDayNavigationVersion++
        daySelectedDate = createDayCalendar(targetDate.timeInMillis)
        clearPushReportEntry(restoreLatestDaily = false)
        currentReportDayStr = reportDayFormat.format(daySelectedDate.time)
        renderDate()
        val targetDevice = getSelectedReportDevice()
        if (targetDevice != null && currentDeviceDid.isNotEmpty()) {
            val cachedStatus = getCachedCalendarStatus(
                deviceDid = currentDeviceDid,
                date = daySelectedDate
            )
            if (cachedStatus != null) {
                currentReportDayStatus = cachedStatus
                notifyActiveFragmentDateChanged()
                return
            }

            currentReportDayStatus = DAY_REPORT_STATUS_UNKNOWN
            notifyActiveFragmentDateChanged()
            val requestVersion = ++currentDaySelectionVersion
            requestCalendarForMonth(daySelectedDate) {
                if (requestVersion != currentDaySelectionVersion) {
                    return@requestCalendarForMonth
                }
                // A failed load or a day missing from the response leaves the status UNKNOWN,
                // which keeps detail requests off.
                currentReportDayStatus = getCachedCalendarStatus(
                    deviceDid = currentDeviceDid,
                    date = daySelectedDate
                ) ?: DAY_REPORT_STATUS_UNKNOWN
                notifyActiveFragmentDateChanged()
            }
        } else {
            currentReportDayStatus = DAY_REPORT_STATUS_NO_REPORT
            notifyActiveFragmentDateChanged()
        }
    }

    /**
     * With no selected device the callback runs at once, so callers never wait forever.
     */
    private fun requestCalendarForMonth(
        targetMonth: Calendar,
        onLoaded: (() -> Unit)? = null
    ) {
        val targetDevice = getSelectedReportDevice()
        if (targetDevice == null) {
            onLoaded?.invoke()
            return
        }
        val targetMonthText = reportMonthFormat.format(targetMonth.time)
        ensureCalendarMonthLoaded(
            targetDevice = targetDevice,
            targetMonthText = targetMonthText,
            onLoaded = onLoaded
        )
    }

    /**
     * A cached month runs the callback at once. Otherwise the callback is queued under the month
     * key, and only the first caller for that key sends a request; later callers just wait for it.
     */
    private fun ensureCalendarMonthLoaded(
        targetDevice: DeviceInfo,
        targetMonthText: String,
        onLoaded: (() -> Unit)?
    ) {
        val cacheKey = buildCalendarCacheKey(targetDevice.did.orEmpty(), targetMonthText)
        if (calendarStatusCache.containsKey(cacheKey)) {
            onLoaded?.invoke()
            return
        }

        if (onLoaded != null) {
            pendingCalendarCallbacks.getOrPut(cacheKey) { mutableListOf() }.add(onLoaded)
        }
        if (!loadingCalendarKeys.add(cacheKey)) {
            return
        }

        // With no signed-in user the queued callbacks run without caching, so the month is tried
        // again next time.
        val userId = getCurrentUserId()
        if (userId <= 0L) {
            completeCalendarRequest(cacheKey)
            return
        }

        CloudDailyReportApi.getDailyReportCalendar(
            this,
            CloudDailyReportCalendarRequest(
                did = targetDevice.did.orEmpty(),
                deviceSn = targetDevice.deviceSn.orEmpty(),
                month = targetMonthText,
                userId = userId
            ),
            object : CloudDailyReportApi.CalendarCallback {
                override fun onSuccess(response: CloudDailyReportCalendarResponse) {
                    // Days with an empty dayStr are skipped, and a null status becomes -1, which
                    // the picker treats as NONE.
                    val status = linkedMapOf<String, Int>()
                    response.data?.calendar?.forEach { item ->
                        val date = item.dayStr.orEmpty()
                        if (date.isNotEmpty()) {
                            status[date] = item.status ?: -1
                        }
                    }
                    // The cache is filled before the dialog refresh and the queued callbacks, so
                    // both read the new statuses.
                    calendarStatusCache[cacheKey] = status
                    refreshDatePickerMonth()
                    completeCalendarRequest(cacheKey)
                }

                override fun onFail(status: Int, msg: String) {
                    completeCalendarRequest(cacheKey)
                }
            }
        )
    }

    /**
     * The key is removed before the callbacks run, so a callback that asks for the same month
     * again starts a new load instead of being queued under a finished one.
     */
    private fun completeCalendarRequest(cacheKey: String) {
        loadingCalendarKeys.remove(cacheKey)
        pendingCalendarCallbacks.remove(cacheKey)?.forEach { it.invoke() }
    }

    private fun refreshDatePickerMonth() {
        datePickerDialog?.refreshDisplayedMonth()
    }

    /**
     * Uses the current device's cached status. A missing month or day, or an unknown code, gives
     * NONE.
     */
    private fun buildCalendarCellStatus(date: Calendar): CloudReportDatePickerDialog.CellStatus {
        val cachedStatus = getCachedCalendarStatus(currentDeviceDid, date) ?: return CloudReportDatePickerDialog.CellStatus.NONE
        return when (cachedStatus) {
            DAY_REPORT_STATUS_NO_REPORT -> CloudReportDatePickerDialog.CellStatus.EMPTY
            DAY_REPORT_STATUS_GENERATING -> CloudReportDatePickerDialog.CellStatus.GENERATING
            DAY_REPORT_STATUS_READY -> CloudReportDatePickerDialog.CellStatus.AVAILABLE
            else -> CloudReportDatePickerDialog.CellStatus.NONE
        }
    }

    /**
     * Null when no device is selected, the month is not cached, or the day is not in that month's
     * response.
     */
    private fun getCachedCalendarStatus(deviceDid: String, date: Calendar): Int? {
        if (deviceDid.isEmpty()) {
            return null
        }
        val cacheKey = buildCalendarCacheKey(deviceDid, reportMonthFormat.format(date.time))
        val dayStr = reportDayFormat.format(date.time)
        return calendarStatusCache[cacheKey]?.get(dayStr)
    }

    /**
     * Example key: "<did>_yyyy-MM", one entry per device and month.
     */
    private fun buildCalendarCacheKey(deviceDid: String, month: String): String = "${deviceDid}_$month"

    private fun isSameDay(first: Calendar, second: Calendar): Boolean = TimeUtils.isSameDay(first, second)

    /**
     * Next is always enabled on the day tab because the search itself reports when nothing
     * follows. On week and month it is dimmed to 0.35 at the current period.
     */
    private fun bindNextDateState() {
        val enabled = when (currentTab) {
            CloudReportTab.DAY -> true
            CloudReportTab.WEEK, CloudReportTab.MONTH -> !isCurrentPeriodToday()
        }
        layoutNextDate.isEnabled = enabled
        layoutNextDate.alpha = if (enabled) 1f else 0.35f
    }

    private fun isCurrentPeriodToday(): Boolean {
        val today = buildTodayCalendar()
        val selectedDate = getCurrentTabDate()
        return when (currentTab) {
            CloudReportTab.DAY -> isSameDay(selectedDate, today)
            CloudReportTab.WEEK -> startOfWeek(selectedDate).timeInMillis == startOfWeek(today).timeInMillis
            CloudReportTab.MONTH -> isSameMonth(selectedDate, today)
        }
    }

    /**
     * Compares period starts, so any day inside the current week or month is still allowed.
     */
    private fun isAfterAllowedRange(candidate: Calendar): Boolean {
        val today = buildTodayCalendar()
        return when (currentTab) {
            CloudReportTab.DAY -> candidate.timeInMillis > today.timeInMillis
            CloudReportTab.WEEK -> startOfWeek(candidate).timeInMillis > startOfWeek(today).timeInMillis
            CloudReportTab.MONTH -> startOfMonth(candidate).timeInMillis > startOfMonth(today).timeInMillis
        }
    }

    /**
     * Weeks start on Monday whatever the locale. DAY_OF_WEEK has Sunday=1 and Monday=2, so
     * Wednesday (4) moves back 2 days and Sunday moves back 6.
     */
    private fun startOfWeek(source: Calendar): Calendar {
        return createDayCalendar(source.timeInMillis).apply {
            firstDayOfWeek = Calendar.MONDAY
            val dayOfWeek = get(Calendar.DAY_OF_WEEK)
            val diff = if (dayOfWeek == Calendar.SUNDAY) -6 else Calendar.MONDAY - dayOfWeek
            add(Calendar.DAY_OF_MONTH, diff)
        }
    }

    private fun endOfWeek(source: Calendar): Calendar {
        return startOfWeek(source).apply {
            add(Calendar.DAY_OF_MONTH, 6)
        }
    }

    private fun startOfMonth(source: Calendar): Calendar {
        return createDayCalendar(source.timeInMillis).apply {
            set(Calendar.DAY_OF_MONTH, 1)
        }
    }

    private fun buildTodayCalendar(): Calendar = createDayCalendar(System.currentTimeMillis())

    /**
     * Returns a copy so callers can change it without touching the stored selection.
     */
    private fun getCurrentTabDate(): Calendar {
        return when (currentTab) {
            CloudReportTab.DAY -> createDayCalendar(daySelectedDate.timeInMillis)
            CloudReportTab.WEEK -> createDayCalendar(weekSelectedDate.timeInMillis)
            CloudReportTab.MONTH -> createDayCalendar(monthSelectedDate.timeInMillis)
        }
    }

    private fun setSelectedDate(tab: CloudReportTab, date: Calendar) {
        val normalizedDate = createDayCalendar(date.timeInMillis)
        when (tab) {
            CloudReportTab.DAY -> daySelectedDate = normalizedDate
            CloudReportTab.WEEK -> weekSelectedDate = normalizedDate
            CloudReportTab.MONTH -> monthSelectedDate = normalizedDate
        }
    }

    /**
     * Sets did and sn from the device; the display name is replaced unless ignoreName is set and a
     * name already exists.
     */
    private fun applySelectedDevice(device: DeviceInfo, ignoreName: Boolean = false) {
        currentDeviceDid = device.did.orEmpty()
        currentDeviceSn = device.deviceSn.orEmpty()
        if (ignoreName && currentDeviceName.isNotEmpty()) {
            return
        }
        currentDeviceName = resolveDeviceDisplayName(device)
    }

    /**
     * Footer text is drawn from the cache first, then refreshed by a request. A response is
     * applied only if it is still the latest request and the same device is still selected.
     */
    private fun requestDueTimeForCurrentDevice() {
        val targetDid = currentDeviceDid.trim()
        renderFooterActionText()
        if (targetDid.isEmpty()) {
            return
        }

        val requestVersion = ++dueTimeRequestVersion
        CloudDailyReportApi.getReportDueTime(
            this,
            CloudDailyReportDueTimeRequest(
                did = targetDid
            ),
            object : CloudDailyReportApi.DueTimeCallback {
                override fun onSuccess(response: CloudDailyReportDueTimeResponse) {
                    if (requestVersion != dueTimeRequestVersion || targetDid != currentDeviceDid) {
                        return
                    }
                    // A response without data keeps any earlier entry for this did.
                    response.data?.let { dueTimeCache[targetDid] = it }
                    renderFooterActionText()
                }

                override fun onFail(status: Int, msg: String) {
                    if (requestVersion != dueTimeRequestVersion || targetDid != currentDeviceDid) {
                        return
                    }
                    renderFooterActionText()
                }
            }
        )
    }

    /**
     * A positive dueTime is treated as epoch milliseconds and shown as yyyy-MM-dd in the service
     * text; otherwise the renew title is shown.
     */
    internal fun renderFooterActionText() {
        val dueTime = dueTimeCache[currentDeviceDid]?.dueTime
        tvFooterAction.text = if (dueTime != null && dueTime > 0L) {
            getString(
                R.string.cloud_report_service_action_format,
                reportDayFormat.format(Date(dueTime))
            )
        } else {
            getString(R.string.msg_report_renew_title)
        }
        renderFooterVisibility()
    }

    /**
     * Hidden when the fragment asked for it or when the due-time agreement is 1; with no cached
     * due time the footer follows the fragment alone.
     */
    private fun renderFooterVisibility() {
        val agreement = dueTimeCache[currentDeviceDid]?.agreement
        val shouldHideFooter = agreement == AUTO_RENEWAL_ENABLED
        layoutReportFooter.visibility = if (!isReportContentFooterVisible || shouldHideFooter) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Uses the nickname when it is not blank, otherwise the did, otherwise an empty string.
     */
    private fun resolveDeviceDisplayName(device: DeviceInfo): String {
        return device.nickName?.takeIf { it.isNotBlank() } ?: (device.did ?: "")
    }

    /**
     * Reads the id stored under "<username>_userId" in the default preferences, with -1 when
     * missing; callers treat values ≤ 0 as no user and skip their requests.
     */
    private fun getCurrentUserId(): Long {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val username = preferences.getString("username", "") ?: ""
        return preferences.getLong("${username}_userId", -1L)
    }

    /**
     * A timestamp ≤ 0 from TimeUtils is treated as a parse failure.
     */
    private fun parseReportDay(dayStr: String): Calendar? {
        val timestamp = TimeUtils.string2long(dayStr, "yyyy-MM-dd")
        return if (timestamp <= 0L) null else createDayCalendar(timestamp)
    }

    /**
     * Accepts only a trimmed 7-character "yyyy-MM" and parses it as the first day of that month.
     */
    private fun parseReportMonth(month: String): Calendar? {
        val monthStart = month.trim().takeIf { it.length == 7 }?.let { "${it}-01" } ?: return null
        return parseReportDay(monthStart)
    }

    /**
     * Always clears the push flags and report id. The latest daily report is restored only when a
     * push context was active and the caller keeps the default true; date and device changes pass
     * false.
     */
    private fun clearPushReportEntry(restoreLatestDaily: Boolean = true) {
        val wasPushReportContextActive = isResolvingPushReport || isPushReportContextActive
        isResolvingPushReport = false
        isPushReportContextActive = false
        currentReportId = ""
        if (restoreLatestDaily && wasPushReportContextActive) {
            restoreLatestDailyReportState()
        }
    }

    /**
     * The device comes from the report list or else from the device list. Without a latest report
     * day the pushed day selection stays; due time and the date are refreshed only when that day
     * parses.
     */
    private fun restoreLatestDailyReportState() {
        val deviceDid = currentDeviceDid
        val restoredDevice = reportDevices.firstOrNull { it.did == deviceDid }
            ?: FList.getInstance().getDevice(deviceDid)
            ?: return
        val latestItem = reportShowItemMap[deviceDid]
        val latestDay = latestItem?.dayStr.orEmpty()
        if (latestDay.isEmpty()) {
            return
        }

        applySelectedDevice(restoredDevice)
        currentReportDayStr = latestDay
        currentReportDayStatus = DAY_REPORT_STATUS_READY
        parseReportDay(latestDay)?.let { restoredDayDate ->
            daySelectedDate = restoredDayDate
            requestDueTimeForCurrentDevice()
            renderDate()
        }
    }

    /**
     * -1 is the missing-key default, and only positive values are restored.
     */
    private fun restoreSavedDate(savedInstanceState: Bundle, key: String): Calendar? {
        val timeMillis = savedInstanceState.getLong(key, -1L)
        return if (timeMillis > 0) createDayCalendar(timeMillis) else null
    }

    /**
     * The fragment gets a copy of the current tab's date, so it cannot change the activity's
     * stored selection.
     */
    private fun notifyActiveFragmentDateChanged() {
        activeFragment?.onHostDateChanged(getCurrentTabDate())
    }

    /**
     * Uses the default time zone and clears hour, minute, second and millisecond, giving local
     * midnight of that day; all stored selections go through this.
     */
    private fun createDayCalendar(timeInMillis: Long): Calendar {
        return Calendar.getInstance().apply {
            this.timeInMillis = timeInMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * Same year and same month field, so the same month number in different years does not match.
     */
    private fun isSameMonth(first: Calendar, second: Calendar): Boolean {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.MONTH) == second.get(Calendar.MONTH)
    }

    override fun getLayoutId(): Int = R.layout.activity_cloud_daily_report_detail
}
