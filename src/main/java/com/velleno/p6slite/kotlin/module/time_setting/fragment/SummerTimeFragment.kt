/*
 * Shows and edits one device's daylight-saving record, which TimeSettingViewModel fetches for
 * `did`. initView only sends the request. appObserver fills the switch, mode, start, end and
 * interval rows each time dstState emits. Each row's click handler changes the DST object held in
 * dstState and sends it back with setDst. dstMode follows the record's Mode and decides whether
 * start and stop come from the date fields (tFormat strings) or the week fields (six
 * dash-separated numbers). Replies on setTimeDstState close the progress dialog and show a result
 * toast.
 */
package com.velleno.p6slite.kotlin.module.time_setting.fragment

import android.view.Gravity
import android.view.View
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.base.BaseTitleFragment
import com.velleno.p6slite.kotlin.module.time_setting.TimeSettingViewModel
import com.velleno.p6slite.kotlin.module.time_setting.dialog.DSTIntervalChangeDialog
import com.velleno.p6slite.kotlin.module.time_setting.dialog.DSTModeChangeDialog
import com.velleno.p6slite.kotlin.module.time_setting.dialog.WheelPopupWindow
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.checkedChange
import com.velleno.p6slite.kotlin.log
import com.velleno.p6slite.kotlin.loadLayout
import com.velleno.p6slite.model.xmlconfig.DST
import com.velleno.p6slite.utils.UIUtils
import com.velleno.p6slite.view.component.ArrowView
import com.velleno.p6slite.view.component.SwitchView
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.pow

/**
 * `did` is passed unchanged to every view-model request, so all reads and writes go to the same
 * device.
 */
class SummerTimeFragment(val did: String) :
    BaseTitleFragment<TimeSettingViewModel>() {

    /**
     * The mode and interval indexes are exchanged with the two choice dialogs. Mode 0/1 maps to
     * "week"/"date" and interval 0/1 maps to "3600"/"7200" in the record.
     */
    companion object {
        const val DST_MODE_WEEK = 0
        const val DST_MODE_DATE = 1
        const val DST_INTERVAL_HOUR_3600 = 0
        const val DST_INTERVAL_HOUR_7200 = 1
    }

    /**
     * Starts at 0, which is DST_MODE_WEEK, until appObserver sets it from the record's Mode.
     */
    private var dstMode = 0
    /**
     * Indexed by month minus 1, both by getWeekDay and by the week-mode month wheel.
     */
    private val monthArray by lazy {
        arrayOf(
            getString(R.string.January), getString(R.string.February),getString(R.string.March),
            getString(R.string.April),
            getString(R.string.May),
            getString(R.string.June),
            getString(R.string.July),
            getString(R.string.August),
            getString(R.string.September),
            getString(R.string.October),
            getString(R.string.November),
            getString(R.string.December)
        )
    }

    /**
     * Five labels indexed by week-of-month minus 1, so stored values 1..5 are expected.
     */
    private val weekOfMonthArray by lazy {
        arrayOf(
            getString(R.string.dev_time_DST_week_1), getString(R.string.dev_time_DST_week_2),getString(R.string.dev_time_DST_week_3),
            getString(R.string.dev_time_DST_week_4),
            getString(R.string.dev_time_DST_week_5)
        )
    }

    /**
     * Indexed directly by the stored weekday 0..6, with Sun at index 0.
     */
    private val weekArray by lazy {
        arrayOf(
            getString(R.string.Sun), getString(R.string.Mon),getString(R.string.Tue),getString(R.string.Wed),
            getString(R.string.Thu),getString(R.string.Fri),getString(R.string.Sat)
        )
    }
    /**
     * The views are looked up lazily from rootView, so they can be used only after the layout is
     * inflated.
     */
    private val svDST by lazy { rootView.findViewById<SwitchView>(R.id.sv_dst) }
    private val llDST by lazy { rootView.findViewById<View>(R.id.ll_dst) }
    private val avMode by lazy { rootView.findViewById<ArrowView>(R.id.av_DST_mode) }
    private val avStart by lazy { rootView.findViewById<ArrowView>(R.id.av_DST_start) }
    private val avEnd by lazy { rootView.findViewById<ArrowView>(R.id.av_DST_end) }
    private val avInterval by lazy { rootView.findViewById<ArrowView>(R.id.av_DST_interval) }
    private val tFormat by lazy {
        SimpleDateFormat(
            "yyyyMMdd'T'HHmmss",
            Locale.ENGLISH
        )
    }
    /**
     * This pattern has no year, so a string parsed with it gets the calendar's default year 1970.
     * Date-mode values edited here are therefore stored back with that year.
     */
    private val dstFormat by lazy { SimpleDateFormat("MM-dd HH:mm:ss", Locale.ENGLISH) }
    /**
     * These labels are both the wheel titles and the keys that the month-change callback compares
     * against and reads from dialog.selInfo.
     */
    private val typeMonth by lazy { getString(R.string.dev_timing_month) }
    private val typeYear by lazy { getString(R.string.dev_timing_year) }
    private val typeDay by lazy { getString(R.string.dev_timing_day) }

    override fun providerVMClass(): Class<TimeSettingViewModel> {
        return TimeSettingViewModel::class.java
    }

    override fun getAction(): Array<String> {
        return TimeSettingViewModel.actions
    }

    override fun initView() {
        // Only the request is sent here; the rows are filled when dstState emits.
        viewModel.getTimeDST(did)
    }

    override fun initListener() {
        // With no record loaded yet, the handler shows progress and asks again instead of opening
        // the dialog. The same guard starts every row's handler.
        avMode.click {
            val dst = viewModel.dstState.value
            if (dst == null) {
                showCommonDialog()
                viewModel.getTimeDST(did)
                return@click
            }
            DSTModeChangeDialog(requireContext(), dstMode) {
                dstMode = it
                if (it == DST_MODE_WEEK) {
                    avMode.value = getString(R.string.dev_time_DST_week)
                } else {
                    avMode.value = getString(R.string.date)
                }
                showCommonDialog()
                // The new mode is saved at once and the start/end rows are redrawn from the other
                // pair of fields.
                dst.Mode = if (it == DST_MODE_WEEK) "week" else "date"
                viewModel.setDst(did, dst)
                setDSTStartStopTime()
            }.show()

        }
        avInterval.click {
            val dst = viewModel.dstState.value
            if (dst == null) {
                showCommonDialog()
                viewModel.getTimeDST(did)
                return@click
            }
            // Any value other than "3600" preselects the two-hour option.
            var interval = if (dst.TimeDifference == "3600") {
                DST_INTERVAL_HOUR_3600
            } else {
                DST_INTERVAL_HOUR_7200
            }
            DSTIntervalChangeDialog(requireContext(), interval) {
                if (it == DST_INTERVAL_HOUR_3600) {
                    avInterval.value = getString(R.string.dev_time_DST_hour_1)
                } else {
                    avInterval.value = getString(R.string.dev_time_DST_hour_2)
                }
                showCommonDialog()
                dst.TimeDifference = if (it == DST_INTERVAL_HOUR_3600) {
                    "3600"
                } else {
                    "7200"
                }
                viewModel.setDst(did, dst)
            }.show()
        }
        avStart.click {
            val dst = viewModel.dstState.value
            if (dst == null) {
                showCommonDialog()
                viewModel.getTimeDST(did)
                return@click
            }
            // The field read for the initial wheel positions depends on the current dstMode.
            var time = if (dstMode == DST_MODE_DATE) {
                dst.DateModeStart
            } else {
                dst.WeekModeStart
            }
            showDstDialog(time, R.string.DST_start) {
                // Five values come from the date-mode wheels (month, day, hour, minute, second).
                // The code adds 1 to the first two and uses the rest as they are. For example, [2,
                // 9, 2, 0, 0] becomes "3-10 2:0:0", which is then converted to a tFormat string.
                if (it.size == 5) {
                    val curTime = (it[0] + 1).toString() + "-" + (it[1] + 1).toString() + " " +
                            it[2].toString() + ":" + it[3].toString() + ":" + it[4].toString()
                    log("curTime:$curTime")
                    val time = dstFormat.parse(curTime)
                    dst.DateModeStart = tFormat.format(time!!.time)
                } else {
                    // Six values come from the week-mode wheels. Month and week-of-month get 1
                    // added; weekday and time are stored raw, so [2, 1, 0, 2, 0, 0] becomes
                    // "3-2-0-2-0-0".
                    dst.WeekModeStart = (it[0] + 1).toString() + "-" +
                            (it[1] + 1).toString() + "-" +
                            it[2].toString() + "-" +
                            it[3].toString() + "-" +
                            it[4].toString() + "-" +
                            it[5].toString()
                }
                saveDST(dst)
            }

        }
        avEnd.click {
            val dst = viewModel.dstState.value
            if (dst == null) {
                showCommonDialog()
                viewModel.getTimeDST(did)
                return@click
            }
            // Same as the start handler, but reads and writes the stop fields.
            var time = if (dstMode == DST_MODE_DATE) {
                dst.DateModeStop
            } else {
                dst.WeekModeStop
            }
            showDstDialog(time, R.string.DST_end) {
                if (it.size == 5) {
                    val curTime = (it[0] + 1).toString() + "-" + (it[1] + 1).toString() + " " +
                            it[2].toString() + ":" + it[3].toString() + ":" + it[4].toString()
                    log("curTime:$curTime")
                    val time = dstFormat.parse(curTime)
                    dst.DateModeStop = tFormat.format(time!!.time)
                } else {
                    dst.WeekModeStop = (it[0] + 1).toString() + "-" +
                            (it[1] + 1).toString() + "-" +
                            it[2].toString() + "-" +
                            it[3].toString() + "-" +
                            it[4].toString() + "-" +
                            it[5].toString()
                }
                saveDST(dst)
            }
        }
    }

    /**
     * Checks only the pair of fields that matches dst.Mode. When start is not before end, it shows
     * an error toast and sends nothing; otherwise it saves and redraws the rows.
     */
    private fun saveDST(dst: DST) {
        if (dst.Mode == "week") {
            val start = dst.WeekModeStart
            val end = dst.WeekModeStop
            if (compareWeek(start, end)) {
                showToast(R.string.dev_dst_date_error)
                return
            }
        }
        if (dst.Mode == "date") {
            val start = dst.DateModeStart
            val end = dst.DateModeStop
            if (compareDate(start, end)) {
                showToast(R.string.dev_dst_date_error)
                return
            }
        }
        showCommonDialog()
        viewModel.setDst(did, dst)
        setDSTStartStopTime()
    }

    override val layoutView: View get() {
        return loadLayout(R.layout.fragment_summer_time)
    }

    override fun appObserver() {
        // Each emission closes the progress dialog and redraws every row from the new record.
        viewModel.dstState.observe(this) {
            dismissCommonDialog()
            viewModel.dstState.value?.let { dst ->
                svDST.let {
                    // Enable counts as on only when it equals "true" ignoring case; the detail
                    // block llDST is shown only when it is on.
                    it.isChecked = dst.Enable.lowercase() == "true"
                    UIUtils.setVisibility(llDST, it.isChecked)
                }
                // Any Mode other than "week" is treated as date mode.
                if (dst.Mode == "week") {
                    dstMode = DST_MODE_WEEK
                    avMode.value = getString(R.string.dev_time_DST_week)
                } else {
                    dstMode = DST_MODE_DATE
                    avMode.value = getString(R.string.date)
                }
                setDSTStartStopTime()
                val interval = dst.TimeDifference.lowercase()
                // Only "7200" shows the two-hour label; every other value shows one hour.
                if (interval == "7200") {
                    avInterval.value = getString(R.string.dev_time_DST_hour_2)
                } else {
                    avInterval.value = getString(R.string.dev_time_DST_hour_1)
                }
                // The listener is registered again on each emission and captures that emission's
                // record. Toggling writes "true"/"false" into Enable and saves at once.
                svDST.checkedChange {
                    UIUtils.setVisibility(llDST, it)
                    showCommonDialog()
                    dst.Enable = it.toString()
                    viewModel.setDst(did, dst)
                }
            }
        }
        // Each save reply closes the progress dialog and shows a toast for the returned state.
        viewModel.setTimeDstState.observe(this) {
            dismissCommonDialog()
            showSettingStateToast(it)
        }
    }

    /**
     * Also writes dst.Mode from dstMode, so the record's Mode follows the UI choice before the
     * next save.
     */
    private fun setDSTStartStopTime() {
        viewModel.dstState.value?.let { dst ->
            log("start:${dst.DateModeStart}  stop:${dst.DateModeStop}")
            if (dstMode == DST_MODE_DATE) {
                dst.Mode = "date"
                // A stored date-mode value is shown in the dstFormat style, for example "03-10
                // 02:00:00".
                val startTime = tFormat.parse(dst.DateModeStart)?.time
                val stopTime = tFormat.parse(dst.DateModeStop)?.time
                log("start:$startTime  stop:$stopTime")
                startTime?.let {
                    avStart.value = dstFormat.format(it)
                }
                stopTime?.let {
                    avEnd.value = dstFormat.format(it)
                }
            } else {
                dst.Mode = "week"
                val startTime = dst.WeekModeStart
                val startText = getWeekDay(startTime)
                avStart.value = startText

                val stopTime = dst.WeekModeStop
                val stopText = getWeekDay(stopTime)
                avEnd.value = stopText
            }
        }
    }

    /**
     * Turns a stored week-mode string into "month-week-weekday hh:mm:ss" text, with the time
     * fields padded by DecimalFormat("00"). Any string without exactly six parts gives "". A month
     * or week value of 0 is shown as 1, the same as the week wheels do. For example, "3-2-0-2-0-0"
     * gives the March label, the second-week label, the Sun label and "02:00:00".
     */
    private fun getWeekDay(str: String): String {
        val split = str.split("-")
        var text = ""
        if (split.size != 6) {
            return text
        }
        val format = DecimalFormat("00")
        val c0 = split[0].toInt().let { if (it == 0) 1 else it }
        val c1 = split[1].toInt().let { if (it == 0) 1 else it }
        val c2 = split[2].toInt()
        val c3 = format.format(split[3].toInt())
        val c4 = format.format(split[4].toInt())
        val c5 = format.format(split[5].toInt())

        text = "${monthArray[c0.minus(1)]}-${weekOfMonthArray[c1.minus(1)]}-${
            weekArray[c2]
        } $c3:$c4:$c5"
        return text
    }

    /**
     * Builds the wheel columns for the active mode from the stored string and passes the chosen
     * values to callBack. The list's size (5 or 6) tells the click handlers which mode produced
     * it.
     */
    private fun showDstDialog(time: String, title: Int, callBack: (List<Int>) -> Unit) {
        if (dstMode == DST_MODE_DATE) {
            val date = tFormat.parse(time)
            // The date is reformatted into dash-separated fields so that split gives month, day,
            // hour, minute and second at indexes 0..4.
            val newTime = SimpleDateFormat("MM-dd-HH-mm-ss", Locale.ENGLISH).format(date!!.time)
            val split = newTime.split("-")
            val list = ArrayList<WheelPopupWindow.Data>()
            list.add(
                WheelPopupWindow.Data(
                    typeMonth,
                    WheelPopupWindow.Value(1, 12, 1F, split[0].toInt())
                )
            )
            // The first day-wheel limit uses the current year, so February gets 29 days in a leap
            // year.
            val monthMaxDay =
                getMonthMaxDay(Calendar.getInstance()[Calendar.YEAR], split[0].toInt())
            list.add(
                WheelPopupWindow.Data(
                    typeDay,
                    WheelPopupWindow.Value(1, monthMaxDay, 1F, split[1].toInt())
                )
            )
            list.add(
                WheelPopupWindow.Data(
                    getString(R.string.dev_timing_hour),
                    WheelPopupWindow.Value(0, 23, 1F, split[2].toInt())
                )
            )
            list.add(
                WheelPopupWindow.Data(
                    getString(R.string.dev_timing_minute),
                    WheelPopupWindow.Value(0, 59, 1F, split[3].toInt())
                )
            )
            list.add(
                WheelPopupWindow.Data(
                    getString(R.string.dev_timing_sec),
                    WheelPopupWindow.Value(0, 59, 1F, split[4].toInt())
                )
            )
            val dialog = WheelPopupWindow(requireActivity(), list, title) {
                callBack(it)
            }
            // When the month wheel changes, the day wheel at column 1 gets a new upper limit. The
            // selected month is read with 1 added, as in the click handlers, and its length is
            // checked against 1970, so getMonthMaxDay(1970, 2) gives 28.
            dialog.setChangeCallback {
                if (it == typeMonth) {
                    val month: Int = (dialog.selInfo[typeMonth] ?: split[0].toInt()) + 1
                    val monthMaxDay = getMonthMaxDay(1970, month)
                    dialog.setNewValue(1, typeDay, WheelPopupWindow.Value(1, monthMaxDay, 1F))
                }
            }
            dialog.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0)
        } else {
            // The stored week string's six parts are month, week-of-month, weekday, hour, minute
            // and second. The first three wheels override getFormat to show names instead of
            // numbers.
            val split = time.split("-")
            val list = ArrayList<WheelPopupWindow.Data>()
            list.add(
                WheelPopupWindow.Data(
                    typeMonth,
                    object : WheelPopupWindow.Value(
                        1,
                        12,
                        1F,
                        split[0].toInt().let { if (it == 0) 1 else it }) {
                        override fun getFormat(count: Int, label: String): String {
                            return monthArray[count.minus(1)]
                        }
                    }
                )
            )
            list.add(
                WheelPopupWindow.Data(
                    "weekOfMonth",
                    object : WheelPopupWindow.Value(
                        1,
                        5,
                        1F,
                        split[1].toInt().let { if (it == 0) 1 else it }) {
                        override fun getFormat(count: Int, label: String): String {
                            return weekOfMonthArray[count.minus(1)]
                        }
                    })
            )
            // The weekday wheel runs from 0 to 6 and maps straight onto weekArray.
            list.add(
                WheelPopupWindow.Data("week",
                    object : WheelPopupWindow.Value(
                        0,
                        6,
                        1F,
                        split[2].toInt()
                    ) {
                        override fun getFormat(count: Int, label: String): String {
                            return weekArray[count]
                        }
                    }
                )
            )
            list.add(
                WheelPopupWindow.Data(
                    getString(R.string.dev_timing_hour),
                    WheelPopupWindow.Value(0, 23, 1F, split[3].toInt())
                )
            )
            list.add(
                WheelPopupWindow.Data(
                    getString(R.string.dev_timing_minute),
                    WheelPopupWindow.Value(0, 59, 1F, split[4].toInt())
                )
            )
            list.add(
                WheelPopupWindow.Data(
                    getString(R.string.dev_timing_sec),
                    WheelPopupWindow.Value(0, 59, 1F, split[5].toInt())
                )
            )
            // Week mode needs no change callback because every wheel's range is fixed.
            val dialog = WheelPopupWindow(requireActivity(), list, title) {
                callBack(it)
            }
            dialog.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    /**
     * Gregorian month lengths: February has 29 days when the year is divisible by 4 but not by
     * 100, or by 400. So 2000 gives 29 and 1900 gives 28.
     */
    private fun getMonthMaxDay(year: Int, month: Int): Int {
        return when (month) {
            1, 3, 5, 7, 8, 10, 12 -> 31
            4, 6, 9, 11 -> 30
            else -> {
                if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    29
                } else {
                    28
                }
            }
        }
    }

    /**
     * 比较两个周模式时间的加权和，开始大于等于结束时返回 true
     */
    private fun compareWeek(weekModeStart: String, weekModeStop: String): Boolean {
        val startList = weekModeStart.split("-")
        val stopList = weekModeStop.split("-")

        // For an n-part string, part i is weighted by 10^(n−i), so six parts get weights 10^6 down
        // to 10. For example, "3-2-0-2-0-0" sums to 3,000,000 + 200,000 + 0 + 2,000 = 3,202,000.
        var startSum = 0
        for (i in startList.indices) {
            val ii2 = 10.0.pow(startList.size - i).toInt()
            val j = startList.get(i).toInt()
            var str = j * ii2
            startSum += str
        }
        log("startSum:$startSum")

        var stopSum = 0
        for (i in stopList.indices) {
            val ii2 = 10.0.pow(stopList.size - i).toInt()
            val j = stopList.get(i).toInt()
            var str = j * ii2
            stopSum += str
        }
        log("endSum:$stopSum")
        return startSum >= stopSum
    }

    /**
     * Both strings are parsed with tFormat and compared as epoch milliseconds; the result is true
     * when start is not earlier than stop.
     */
    private fun compareDate(dateModeStart: String, dateModeStop: String): Boolean {
        val time1 = tFormat.parse(dateModeStart)!!.time
        val time2 = tFormat.parse(dateModeStop)!!.time
        return time1 >= time2
    }

    override fun getTitle(): Int {
        return R.string.dev_time_DST
    }

}
