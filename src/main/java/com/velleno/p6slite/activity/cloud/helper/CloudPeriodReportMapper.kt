/*
 * Turns a cloud period report response into the UI state for a weekly or monthly report screen.
 * `toUiState` is the entry point: it falls back to `buildFallbackState` when the payload is
 * missing and to `buildNoDataState` when the server reports no data. Otherwise it fills each
 * screen section from one part of the payload: category totals, a top-five ranking, trend points
 * with an initial scroll focus, and change-rate insights. Week-range text comes from
 * `startOfWeek`/`endOfWeek` and the shared `weekRangeFormat`. Every user-facing label is resolved
 * through the passed `Context`.
 */
package com.velleno.p6slite.activity.cloud.helper

import android.content.Context
import com.velleno.p6slite.R
import com.velleno.p6slite.model.cloud.CloudPeriodCategoryStat
import com.velleno.p6slite.model.cloud.CloudPeriodEventReminderItem
import com.velleno.p6slite.model.cloud.CloudPeriodEventTypeCountItem
import com.velleno.p6slite.model.cloud.CloudPeriodFrequencyEventItem
import com.velleno.p6slite.model.cloud.CloudPeriodInsightItem
import com.velleno.p6slite.model.cloud.CloudPeriodPageState
import com.velleno.p6slite.model.cloud.CloudPeriodRankingItem
import com.velleno.p6slite.model.cloud.CloudPeriodReportResponse
import com.velleno.p6slite.model.cloud.CloudPeriodReportUiState
import com.velleno.p6slite.model.cloud.CloudPeriodTrendItem
import com.velleno.p6slite.model.cloud.CloudPeriodTrendPoint
import com.velleno.p6slite.model.cloud.CloudReportCategory
import com.velleno.p6slite.model.cloud.CloudReportTab
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.abs

/**
 * Stateless mapper apart from the two shared formatters; every builder takes the `Context` and
 * report tab it needs as arguments.
 */
object CloudPeriodReportMapper {

    /**
     * How many trend points the chart shows at once: one full week of seven days, or an
     * eight-point window for a month.
     */
    private const val WEEK_VISIBLE_COUNT = 7
    private const val MONTH_VISIBLE_COUNT = 8

    /**
     * Formats week bounds with a month without padding and a two-digit day, so March 4 becomes
     * "3.04".
     */
    private val weekRangeFormat = SimpleDateFormat("M.dd")

    /**
     * Used when the response has no payload at all. It still shows the content page, with a total
     * of "0" in the summary and all four category rows at count 0, because `buildCategoryStats`
     * always returns four entries.
     */
    fun buildFallbackState(
        context: Context,
        currentDate: Calendar,
        reportTab: CloudReportTab,
    ): CloudPeriodReportUiState {
        return CloudPeriodReportUiState(
            pageState = CloudPeriodPageState.CONTENT,
            summaryTitle = buildSummaryTitle(context, reportTab),
            summaryDescription = buildSummaryDescription(context, reportTab, currentDate, "0"),
            summaryHighlight = "0",
            categoryStats = buildCategoryStats(context, emptyList()),
            rankingItems = emptyList(),
            trendRangeLabel = buildTrendRangeLabel(reportTab, currentDate),
            trendPoints = emptyList(),
            trendVisibleCount = visibleCount(reportTab),
            trendInitialFocus = 0,
            showTrendSlider = false,
            insightItems = emptyList(),
        )
    }

    /**
     * Used when the server flags that no data exists. It switches the page to EMPTY and leaves the
     * description, highlight and category rows blank rather than zeroed. Only the title and week
     * range label are kept.
     */
    fun buildNoDataState(
        context: Context,
        currentDate: Calendar,
        reportTab: CloudReportTab,
    ): CloudPeriodReportUiState {
        return CloudPeriodReportUiState(
            pageState = CloudPeriodPageState.EMPTY,
            summaryTitle = buildSummaryTitle(context, reportTab),
            summaryDescription = "",
            summaryHighlight = "",
            categoryStats = emptyList(),
            rankingItems = emptyList(),
            trendRangeLabel = buildTrendRangeLabel(reportTab, currentDate),
            trendPoints = emptyList(),
            trendVisibleCount = visibleCount(reportTab),
            trendInitialFocus = 0,
            showTrendSlider = false,
            insightItems = emptyList(),
        )
    }

    /**
     * The tab decides the shape of every section. WEEK produces seven weekday trend points and
     * week-range text, while MONTH passes trend items through as they are and may enable the
     * slider. A null list in the payload is treated as empty, so that section renders with no
     * entries.
     */
    fun toUiState(
        context: Context,
        response: CloudPeriodReportResponse,
        currentDate: Calendar,
        reportTab: CloudReportTab,
    ): CloudPeriodReportUiState {
        // A null `data` is handled separately from an explicit no-data flag; it produces the
        // zeroed content page, not the empty page.
        val data = response.data ?: return buildFallbackState(context, currentDate, reportTab)
        // Only an exact 0 selects the empty page; a null or any other value of the flag continues
        // to full mapping.
        if (data.isExistData == 0) {
            return buildNoDataState(context, currentDate, reportTab)
        }

        // The same text feeds both the summary sentence and the highlight, so they always show the
        // same total; a null total becomes "0".
        val totalCountText = data.eventTotal.displayNumber()
        val trendPoints = buildTrendPoints(context, reportTab, data.eventTrend.orEmpty())
        // The focus calculation and the slider condition below both depend on this count, so it is
        // computed once. The slider shows only on the month tab when there are more points than
        // the eight-point window.
        val trendVisibleCount = visibleCount(reportTab)
        return CloudPeriodReportUiState(
            pageState = CloudPeriodPageState.CONTENT,
            summaryTitle = buildSummaryTitle(context, reportTab),
            summaryDescription = buildSummaryDescription(context, reportTab, currentDate, totalCountText),
            summaryHighlight = totalCountText,
            categoryStats = buildCategoryStats(context, data.eventTypeCount.orEmpty()),
            rankingItems = buildRankingItems(context, reportTab, data.frequencyEventList.orEmpty()),
            trendRangeLabel = buildTrendRangeLabel(reportTab, currentDate),
            trendPoints = trendPoints,
            trendVisibleCount = trendVisibleCount,
            trendInitialFocus = buildInitialTrendFocus(trendPoints, trendVisibleCount),
            showTrendSlider = reportTab == CloudReportTab.MONTH && trendPoints.size > trendVisibleCount,
            insightItems = buildInsightItems(context, reportTab, data.eventReminderList.orEmpty()),
        )
    }

    private fun buildSummaryTitle(context: Context, reportTab: CloudReportTab): String {
        val resId = if (reportTab == CloudReportTab.WEEK) {
            R.string.msg_report_week_summary_title
        } else {
            R.string.msg_report_month_summary_title
        }
        return context.getString(resId)
    }

    /**
     * Week text embeds the Monday–Sunday range around `currentDate` plus the total. Month text
     * embeds the month label plus the total.
     */
    private fun buildSummaryDescription(
        context: Context,
        reportTab: CloudReportTab,
        currentDate: Calendar,
        totalCountText: String,
    ): String {
        return if (reportTab == CloudReportTab.WEEK) {
            context.getString(
                R.string.cloud_report_period_week_summary_description_format,
                weekRangeFormat.format(startOfWeek(currentDate).time),
                weekRangeFormat.format(endOfWeek(currentDate).time),
                totalCountText,
            )
        } else {
            context.getString(
                R.string.cloud_report_period_month_summary_description_format,
                buildMonthLabel(context, currentDate),
                totalCountText,
            )
        }
    }

    /**
     * Always returns exactly four stats in the fixed order human, vehicle, animal, other, with
     * zero for a category absent from the input. Several items of the same category are summed,
     * and a null count adds 0.
     */
    private fun buildCategoryStats(
        context: Context,
        items: List<CloudPeriodEventTypeCountItem>,
    ): List<CloudPeriodCategoryStat> {
        var humanCount = 0
        var vehicleCount = 0
        var animalCount = 0
        var otherCount = 0

        items.forEach { item ->
            when (CloudReportCategory.fromEventType(item.eventType)) {
                CloudReportCategory.HUMAN -> humanCount += item.count ?: 0
                CloudReportCategory.VEHICLE -> vehicleCount += item.count ?: 0
                CloudReportCategory.ANIMAL -> animalCount += item.count ?: 0
                CloudReportCategory.OTHER -> otherCount += item.count ?: 0
                // ALL and PACKAGE counts are dropped here, so they appear in none of the four
                // rows.
                CloudReportCategory.ALL, CloudReportCategory.PACKAGE -> Unit
            }
        }

        return listOf(
            CloudPeriodCategoryStat(
                category = CloudReportCategory.HUMAN,
                title = context.getString(
                    R.string.cloud_report_period_category_detect_format,
                    context.getString(R.string.record_mode_people),
                ),
                count = humanCount,
            ),
            CloudPeriodCategoryStat(
                category = CloudReportCategory.VEHICLE,
                title = context.getString(
                    R.string.cloud_report_period_category_detect_format,
                    context.getString(R.string.setting_ai_analysis_car),
                ),
                count = vehicleCount,
            ),
            CloudPeriodCategoryStat(
                category = CloudReportCategory.ANIMAL,
                title = context.getString(
                    R.string.cloud_report_period_category_detect_format,
                    context.getString(R.string.setting_ai_analysis_animal),
                ),
                count = animalCount,
            ),
            CloudPeriodCategoryStat(
                category = CloudReportCategory.OTHER,
                title = context.getString(
                    R.string.cloud_report_period_category_detect_format,
                    context.getString(R.string.other),
                ),
                count = otherCount,
            ),
        )
    }

    /**
     * Keeps the server's order and takes at most the first five entries, numbering them from 1.
     * The subtitle is chosen from the item's event category.
     */
    private fun buildRankingItems(
        context: Context,
        reportTab: CloudReportTab,
        items: List<CloudPeriodFrequencyEventItem>,
    ): List<CloudPeriodRankingItem> {
        return items.take(5).mapIndexed { index, item ->
            CloudPeriodRankingItem(
                rank = index + 1,
                title = buildRankingTitle(context, reportTab, item),
                subtitle = getCategorySubTitle(
                    context,
                    CloudReportCategory.fromEventType(item.eventType),
                ),
                count = item.count ?: 0,
            )
        }
    }

    /**
     * Concatenates the non-empty parts with no separator. For example, weekly 2, period 3 and time
     * "08:00-10:00" on the week tab give the Tue label, then the morning label, then
     * "08:00~10:00". The month tab uses the trimmed day string in place of the weekday.
     */
    private fun buildRankingTitle(
        context: Context,
        reportTab: CloudReportTab,
        item: CloudPeriodFrequencyEventItem,
    ): String {
        // A null or unknown period maps to "", which the filter below then removes.
        val periodText = getPeriodLabel(context, item.period ?: 0)
        val rangeText = normalizeRangeText(item.time.orEmpty())
        return if (reportTab == CloudReportTab.WEEK) {
            listOf(
                getWeekdayLabel(context, item.weekly ?: 0),
                periodText,
                rangeText,
            ).filter { it.isNotEmpty() }.joinToString("")
        } else {
            listOf(
                item.dayStr.orEmpty().trim(),
                periodText,
                rangeText,
            ).filter { it.isNotEmpty() }.joinToString("")
        }
    }

    /**
     * Only the week tab has a range label, for example "3.04~3.10"; the month tab returns null.
     */
    private fun buildTrendRangeLabel(reportTab: CloudReportTab, currentDate: Calendar): String? {
        if (reportTab != CloudReportTab.WEEK) {
            return null
        }
        val startDate = startOfWeek(currentDate)
        val endDate = endOfWeek(currentDate)
        return "${weekRangeFormat.format(startDate.time)}~${weekRangeFormat.format(endDate.time)}"
    }

    /**
     * On the week tab, items are binned by weekday number, so the result always has seven points,
     * Monday first. On the month tab there is one point per item, in input order, labelled with
     * the trimmed day text.
     */
    private fun buildTrendPoints(
        context: Context,
        reportTab: CloudReportTab,
        items: List<CloudPeriodTrendItem>,
    ): List<CloudPeriodTrendPoint> {
        return if (reportTab == CloudReportTab.WEEK) {
            // Index 0 holds Monday (day 1) through index 6 for Sunday (day 7); days that never
            // appear stay at 0.
            val counters = IntArray(7)
            items.forEach { item ->
                val dateDay = item.dateDay?.trim()?.toIntOrNull() ?: return@forEach
                // Unparseable, missing or out-of-range day numbers are skipped instead of failing
                // the whole trend.
                if (dateDay !in 1..7) {
                    return@forEach
                }
                // Duplicate entries for the same weekday are added together.
                counters[dateDay - 1] += item.count ?: 0
            }
            (1..7).map { dateDay ->
                CloudPeriodTrendPoint(
                    label = getWeekdayLabel(context, dateDay),
                    value = counters[dateDay - 1],
                )
            }
        } else {
            items.map { item ->
                CloudPeriodTrendPoint(
                    label = item.dateDay.orEmpty().trim(),
                    value = item.count ?: 0,
                )
            }
        }
    }

    /**
     * Picks the first visible index so that the highest value sits near the middle of the window,
     * clamped to the valid range. With 30 points and a window of 8: a peak at 20 gives 16, a peak
     * at 2 gives 0, and a peak at 28 gives 22. When all points fit in the window, the focus is 0.
     */
    private fun buildInitialTrendFocus(
        trendPoints: List<CloudPeriodTrendPoint>,
        visibleCount: Int,
    ): Int {
        if (trendPoints.size <= visibleCount) {
            return 0
        }
        // `maxByOrNull` returns the first index among equal maxima, so ties focus on the earliest
        // peak.
        val peakIndex = trendPoints.indices.maxByOrNull { trendPoints[it].value } ?: 0
        return (peakIndex - visibleCount / 2)
            .coerceAtLeast(0)
            .coerceAtMost((trendPoints.size - visibleCount).coerceAtLeast(0))
    }

    /**
     * Produces one insight per reminder item, in order, skipping any item whose category label
     * resolves to an empty string.
     */
    private fun buildInsightItems(
        context: Context,
        reportTab: CloudReportTab,
        reminderItems: List<CloudPeriodEventReminderItem>,
    ): List<CloudPeriodInsightItem> {
        return reminderItems.mapNotNull { item ->
            val categoryLabel = getCategoryLabel(
                context,
                CloudReportCategory.fromEventType(item.eventType),
            ).takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val title = context.getString(R.string.cloud_report_event_title_format, categoryLabel)
            val description = buildInsightDescription(context, reportTab, item.changeRate)
            CloudPeriodInsightItem(
                title = title,
                description = description,
            )
        }
    }

    /**
     * The sign of the change rate selects the higher, lower or equal message, per tab. The
     * displayed number is the absolute value to one decimal, rounded half up: 12.34 shows as
     * "12.3" and -5.06 as "5.1".
     */
    private fun buildInsightDescription(
        context: Context,
        reportTab: CloudReportTab,
        changeRate: Double?,
    ): String {
        // A missing rate is treated as no change and yields the equal message.
        val rate = changeRate ?: 0.0
        val rateText = insightRateFormat.format(abs(rate))
        val resId = when {
            rate > 0 -> if (reportTab == CloudReportTab.WEEK) {
                R.string.cloud_report_period_insight_higher_week_format
            } else {
                R.string.cloud_report_period_insight_higher_month_format
            }
            rate < 0 -> if (reportTab == CloudReportTab.WEEK) {
                R.string.cloud_report_period_insight_lower_week_format
            } else {
                R.string.cloud_report_period_insight_lower_month_format
            }
            else -> if (reportTab == CloudReportTab.WEEK) {
                R.string.cloud_report_period_insight_equal_week
            } else {
                R.string.cloud_report_period_insight_equal_month
            }
        }
        // The equal messages are used without substitution; only the higher and lower messages
        // receive the rate text.
        return if (rate == 0.0) {
            context.getString(resId)
        } else {
            formatInsightText(context, resId, rateText)
        }
    }

    /**
     * Substitutes the rate by literal text replacement of the "%1$s" and "%s" placeholders, not by
     * `String.format`. Any other placeholder in the template is left as it is.
     */
    private fun formatInsightText(context: Context, resId: Int, rateText: String): String {
        return context.getString(resId)
            .replace("%1\$s", rateText)
            .replace("%s", rateText)
    }

    private fun visibleCount(reportTab: CloudReportTab): Int {
        return if (reportTab == CloudReportTab.WEEK) WEEK_VISIBLE_COUNT else MONTH_VISIBLE_COUNT
    }

    // Monday of the week containing source; Sunday belongs to the preceding Monday.
    private fun startOfWeek(source: Calendar): Calendar {
        // Works on a clone so the caller's `Calendar` is not moved.
        val result = source.clone() as Calendar
        result.firstDayOfWeek = Calendar.MONDAY
        val currentDay = result.get(Calendar.DAY_OF_WEEK)
        // The offset comes from `DAY_OF_WEEK` constants, where Sunday is 1 and Monday is 2.
        // Wednesday (4) gives 2 − 4 = −2, and Sunday gives −6, back to the previous Monday.
        val offset = if (currentDay == Calendar.SUNDAY) {
            -6
        } else {
            Calendar.MONDAY - currentDay
        }
        result.add(Calendar.DAY_OF_MONTH, offset)
        return result
    }

    /**
     * Sunday of the same Monday-based week, always six days after `startOfWeek`.
     */
    private fun endOfWeek(source: Calendar): Calendar {
        return startOfWeek(source).apply {
            add(Calendar.DAY_OF_MONTH, 6)
        }
    }

    /**
     * `Calendar.MONTH` is zero-based, so January is passed to the format as 1.
     */
    private fun buildMonthLabel(context: Context, currentDate: Calendar): String {
        return context.getString(
            R.string.cloud_report_period_month_label_format,
            currentDate.get(Calendar.MONTH) + 1,
        )
    }

    /**
     * Null totals display as "0" instead of blank.
     */
    private fun Int?.displayNumber(): String {
        return this?.toString() ?: "0"
    }

    /**
     * Trims the time range and rewrites every hyphen as a tilde, so "08:00-10:00" matches the "~"
     * used in the week range labels.
     */
    private fun normalizeRangeText(value: String): String {
        return value.trim().replace('-', '~')
    }

    private fun getWeekdayLabel(context: Context, value: String?): String {
        return getWeekdayLabel(context, value?.trim()?.toIntOrNull() ?: 0)
    }

    /**
     * Maps 1–7 to Monday through Sunday. Any other positive number is shown as its digits, and
     * zero or a negative number gives "", which callers filter out.
     */
    private fun getWeekdayLabel(context: Context, value: Int): String {
        return when (value) {
            1 -> context.getString(R.string.Mon)
            2 -> context.getString(R.string.Tue)
            3 -> context.getString(R.string.Wed)
            4 -> context.getString(R.string.Thu)
            5 -> context.getString(R.string.Fri)
            6 -> context.getString(R.string.Sat)
            7 -> context.getString(R.string.Sun)
            else -> value.takeIf { it > 0 }?.toString().orEmpty()
        }
    }

    /**
     * Maps periods 1–8, from before dawn through late night, to their labels; any other value
     * gives "".
     */
    private fun getPeriodLabel(context: Context, value: Int): String {
        return when (value) {
            1 -> context.getString(R.string.msg_report_period_before_dawn)
            2 -> context.getString(R.string.msg_report_period_morning_early)
            3 -> context.getString(R.string.msg_report_period_morning)
            4 -> context.getString(R.string.msg_report_period_noon)
            5 -> context.getString(R.string.msg_report_period_afternoon)
            6 -> context.getString(R.string.msg_report_period_evening)
            7 -> context.getString(R.string.msg_report_period_night)
            8 -> context.getString(R.string.msg_report_period_late_night)
            else -> ""
        }
    }

    /**
     * Every category has a label, including ALL and PACKAGE, which insight titles use.
     */
    private fun getCategoryLabel(context: Context, category: CloudReportCategory): String {
        val resId = when (category) {
            CloudReportCategory.HUMAN -> R.string.record_mode_people
            CloudReportCategory.VEHICLE -> R.string.setting_ai_analysis_car
            CloudReportCategory.ANIMAL -> R.string.setting_ai_analysis_animal
            CloudReportCategory.OTHER -> R.string.other
            CloudReportCategory.ALL -> R.string.record_all
            CloudReportCategory.PACKAGE -> R.string.msg_report_event_type_package
        }
        return context.getString(resId)
    }

    /**
     * PACKAGE shares the "other" subtitle, and ALL reuses the all-records label.
     */
    private fun getCategorySubTitle(context: Context, category: CloudReportCategory): String {
        val resId = when (category) {
            CloudReportCategory.HUMAN -> R.string.msg_report_person_frequent
            CloudReportCategory.VEHICLE -> R.string.msg_report_car_frequent
            CloudReportCategory.ANIMAL -> R.string.msg_report_animal_frequent
            CloudReportCategory.OTHER, CloudReportCategory.PACKAGE -> R.string.msg_report_other_frequent
            CloudReportCategory.ALL -> R.string.record_all
        }
        return context.getString(resId)
    }

    /**
     * Shared by every insight description; half-up rounding makes 0.05 display as "0.1" instead of
     * rounding to even.
     */
    private val insightRateFormat = DecimalFormat("0.0").apply {
        roundingMode = RoundingMode.HALF_UP
    }
}
