/*
 * Converts a cloud daily-report detail response into the UI state for the report screen, with
 * toUiState as the entry point. It sorts the hourly trend items by their parsed hour. From that
 * one list it derives the trend points, the peak text and count, and the chart's initial scroll
 * index, so these stay aligned. Trend type counts and category stats are tallied into human,
 * vehicle, animal and other buckets through CloudReportCategory.fromEventType, and event and
 * message images pass through decodeImageUrl with the device did. The object keeps no mutable
 * state, and Context is used only to read string resources.
 */
package com.velleno.p6slite.activity.cloud.helper

import android.content.Context
import com.velleno.p6slite.R
import com.velleno.p6slite.model.cloud.CloudDailyReportDetailEventItem
import com.velleno.p6slite.model.cloud.CloudDailyReportDetailEventTypeCount
import com.velleno.p6slite.model.cloud.CloudDailyReportDetailResponse
import com.velleno.p6slite.model.cloud.CloudDailyReportDetailTrendItem
import com.velleno.p6slite.model.cloud.CloudDailyReportUiState
import com.velleno.p6slite.model.cloud.CloudReportCategory
import com.velleno.p6slite.model.cloud.CloudReportCategoryStat
import com.velleno.p6slite.model.cloud.CloudReportEventItem
import com.velleno.p6slite.model.cloud.CloudReportEventNodeStyle
import com.velleno.p6slite.model.cloud.CloudReportEventTimeStyle
import com.velleno.p6slite.model.cloud.CloudReportSummaryItem
import com.velleno.p6slite.model.cloud.CloudReportTrendPoint
import com.velleno.p6slite.utils.Base64Util
import java.util.Locale

object CloudDailyReportMapper {
    /**
     * Size of one visible window of trend points, used to clamp the initial focus; with 24 trend
     * items the focus start can be at most 17.
     */
    private const val PEAK_VISIBLE_RANGE = 7

    /**
     * Used when response.data is null; categoryStats comes out empty because buildCategoryStats
     * returns an empty list when every bucket is zero.
     */
    fun buildEmptyState(context: Context): CloudDailyReportUiState {
        return CloudDailyReportUiState(
            totalCount = 0,
            summaryTitle = "",
            summaryItems = emptyList(),
            trendPoints = emptyList(),
            peakHint = "",
            peakPeriodText = "",
            peakCountValue = 0,
            initialTrendFocus = 0,
            categoryStats = buildCategoryStats(context, 0, emptyList()),
            eventItems = emptyList()
        )
    }

    /**
     * 使用的字段：
     * - messageTotal：消息总数
     * - summary.title：AI 总结文案，为空时返回空串
     * - summary.list：highlight 列表，每条包含 time 和 des
     * - eventTrend[].hours / typeCount[]：趋势数据
     * - peakTime / peakCount：若接口直接返回，则优先使用
     * - eventData：事件统计与事件列表
     */
    fun toUiState(
        context: Context,
        response: CloudDailyReportDetailResponse,
        deviceDid: String
    ): CloudDailyReportUiState {
        val data = response.data ?: return buildEmptyState(context)
        // Items whose hours do not parse sort last via Int.MAX_VALUE, and sortedBy is stable, so
        // they keep their relative order; this sorted list must feed both buildTrendPoints and
        // buildInitialTrendFocus so the focus index matches the chart points.
        val sortedTrendItems = (data.eventTrend ?: emptyList()).sortedBy {
            normalizeHourValue(it.hours ?: "") ?: Int.MAX_VALUE
        }
        val trendPoints = buildTrendPoints(sortedTrendItems)
        val peakPeriodText = buildPeakPeriodText(data.peakTime ?: "")
        // A server-sent peakCount wins; otherwise the largest point total is used, so totals 3, 9,
        // 4 give 9, and no points give 0.
        val peakCountValue = data.peakCount ?: trendPoints.maxOfOrNull { it.total } ?: 0
        return CloudDailyReportUiState(
            totalCount = data.messageTotal ?: 0,
            summaryTitle = data.summary?.title?.takeIf { it.isNotBlank() }.orEmpty(),
            summaryItems = (data.summary?.list ?: emptyList()).mapNotNull { item ->
                val time = item.time.orEmpty().trim()
                val desc = item.des.orEmpty().trim()
                // A highlight is dropped only when both time and description are blank; if just
                // one is blank the item is kept.
                if (time.isEmpty() && desc.isEmpty()) {
                    null
                } else {
                    CloudReportSummaryItem(timeText = time, content = desc)
                }
            },
            trendPoints = trendPoints,
            peakHint = buildPeakHint(context, peakPeriodText, peakCountValue),
            peakPeriodText = peakPeriodText,
            peakCountValue = peakCountValue,
            initialTrendFocus = buildInitialTrendFocus(sortedTrendItems, data.peakTime.orEmpty()),
            categoryStats = buildCategoryStats(
                context = context,
                totalCount = data.eventData?.total ?: data.messageTotal ?: 0,
                typeCounts = data.eventData?.eventTypeCount ?: emptyList()
            ),
            eventItems = (data.eventData?.eventList ?: emptyList()).map { item ->
                mapEventItem(context, item, deviceDid)
            }
        )
    }

    private fun buildPeakHint(
        context: Context,
        peakPeriodText: String,
        peakCountValue: Int
    ): String {
        // Without a peak period or with a non-positive count, the formatted hint resource is not
        // used.
        if (peakPeriodText.isEmpty() || peakCountValue <= 0) {
            return " "
        }

        return context.getString(
            R.string.cloud_report_peak_hint_format,
            peakPeriodText,
            peakCountValue
        )
    }

    /**
     * One point per trend item in input order; repeated types within the same hour add up, and
     * null counts add 0.
     */
    private fun buildTrendPoints(items: List<CloudDailyReportDetailTrendItem>): List<CloudReportTrendPoint> {
        return items.map { item ->
            val typeCounts = item.typeCount ?: emptyList()
            var human = 0
            var vehicle = 0
            var animal = 0
            var other = 0
            typeCounts.forEach { typeItem ->
                when (CloudReportCategory.fromEventType(typeItem.type)) {
                    CloudReportCategory.HUMAN -> human += typeItem.count ?: 0
                    CloudReportCategory.VEHICLE -> vehicle += typeItem.count ?: 0
                    CloudReportCategory.ANIMAL -> animal += typeItem.count ?: 0
                    CloudReportCategory.OTHER -> other += typeItem.count ?: 0
                    // ALL and PACKAGE counts are not shown in the trend.
                    CloudReportCategory.ALL, CloudReportCategory.PACKAGE -> Unit
                }
            }
            CloudReportTrendPoint(
                label = item.hours.orEmpty().trim(),
                human = human,
                vehicle = vehicle,
                animal = animal,
                other = other
            )
        }
    }

    /**
     * Buckets with a count of 0 are left out, and ALL is put first only if at least one bucket is
     * positive. Its count is the caller's totalCount, not the bucket sum: human 2, other 1, total
     * 5 gives [ALL 5, HUMAN 2, OTHER 1].
     */
    private fun buildCategoryStats(
        context: Context,
        totalCount: Int,
        typeCounts: List<CloudDailyReportDetailEventTypeCount>
    ): List<CloudReportCategoryStat> {
        var human = 0
        var vehicle = 0
        var animal = 0
        var other = 0
        typeCounts.forEach { item ->
            when (CloudReportCategory.fromEventType(item.eventType)) {
                CloudReportCategory.HUMAN -> human += item.count ?: 0
                CloudReportCategory.VEHICLE -> vehicle += item.count ?: 0
                CloudReportCategory.ANIMAL -> animal += item.count ?: 0
                CloudReportCategory.OTHER -> other += item.count ?: 0
                CloudReportCategory.ALL, CloudReportCategory.PACKAGE -> Unit
            }
        }

        val stats = mutableListOf<CloudReportCategoryStat>()
        appendCategoryStat(context, stats, CloudReportCategory.HUMAN, human)
        appendCategoryStat(context, stats, CloudReportCategory.VEHICLE, vehicle)
        appendCategoryStat(context, stats, CloudReportCategory.ANIMAL, animal)
        appendCategoryStat(context, stats, CloudReportCategory.OTHER, other)

        if (stats.isEmpty()) {
            return emptyList()
        }

        stats.add(
            0,
            CloudReportCategoryStat(
                category = CloudReportCategory.ALL,
                label = getCategoryLabel(context, CloudReportCategory.ALL),
                count = totalCount
            )
        )
        return stats
    }

    private fun appendCategoryStat(
        context: Context,
        stats: MutableList<CloudReportCategoryStat>,
        category: CloudReportCategory,
        count: Int
    ) {
        if (count <= 0) {
            return
        }
        stats.add(
            CloudReportCategoryStat(
                category = category,
                label = getCategoryLabel(context, category),
                count = count
            )
        )
    }

    private fun mapEventItem(
        context: Context,
        item: CloudDailyReportDetailEventItem,
        deviceDid: String
    ): CloudReportEventItem {
        // Category, raw eventType and every message imageUrl are carried into the item, with
        // images decoded with the same did as the thumbnail.
        val category = CloudReportCategory.fromEventType(item.eventType)
        val timeParts = splitTimeRange(item.timeStr.orEmpty())
        return CloudReportEventItem(
            startTime = timeParts.first,
            endTime = timeParts.second,
            title = item.des.orEmpty().ifBlank { "--" },
            messageCount = item.messageCount ?: 0,
            eventType = item.eventType,
            category = category,
            nodeStyle = CloudReportEventNodeStyle.AI,
            timeStyle = if (timeParts.second.isNullOrEmpty()) {
                // No end time means a single point in time; an end time gives a range.
                CloudReportEventTimeStyle.POINT
            } else {
                CloudReportEventTimeStyle.RANGE
            },
            thumbnailUrl = decodeImageUrl(item.imageUrl.orEmpty(), deviceDid),
            messageList = (item.messageList ?: emptyList()).map { message ->
                message.copy(imageUrl = decodeImageUrl(message.imageUrl.orEmpty(), deviceDid))
            }
        )
    }

    /**
     * "08:00 - 09:30" gives ("08:00", "09:30"), "a-b-c" keeps the first and last parts, and
     * "08:00" gives ("08:00", null); blank input gives an empty start and a null end.
     */
    private fun splitTimeRange(timeStr: String): Pair<String, String?> {
        val trimmed = timeStr.trim()
        if (trimmed.isEmpty()) {
            return "" to null
        }

        val parts = trimmed.split("-").map { it.trim() }.filter { it.isNotEmpty() }
        return when {
            parts.size >= 2 -> parts.first() to parts.last()
            else -> trimmed to null
        }
    }

    /**
     * A dashed value is returned as is, e.g. "10-12". "14:30" and "14" both become "14:00-15:00",
     * and other text is returned unchanged.
     */
    private fun buildPeakPeriodText(peakTime: String): String {
        val trimmed = peakTime.trim()
        if (trimmed.isEmpty()) {
            return ""
        }

        if (trimmed.contains("-")) {
            return trimmed
        }

        if (trimmed.contains(":")) {
            val hour = trimmed.substringBefore(":").toIntOrNull()
            if (hour != null) {
                return buildHourRange(hour)
            }
        }

        val hour = trimmed.toIntOrNull()
        return if (hour != null) {
            buildHourRange(hour)
        } else {
            trimmed
        }
    }

    private fun buildHourRange(hour: Int): String {
        // The end hour wraps at midnight, so 23 gives "23:00-00:00"; Locale.US keeps the digits
        // ASCII.
        return String.format(Locale.US, "%02d:00-%02d:00", hour, (hour + 1) % 24)
    }

    /**
     * Returns the first visible trend index: one before the peak so it is not at the edge, clamped
     * to 0..size-7. With 24 items, a peak at index 20 gives 17 and a peak at 0 gives 0; with 5
     * items it is always 0.
     */
    private fun buildInitialTrendFocus(
        trendItems: List<CloudDailyReportDetailTrendItem>,
        peakTime: String
    ): Int {
        if (trendItems.isEmpty()) {
            return 0
        }

        // "14:00-15:00" gives 14; an empty or unparsable peak time, or a peak hour missing from
        // the items, falls back to 0.
        val peakHour = extractPeakHour(peakTime) ?: return 0
        val peakIndex = trendItems.indexOfFirst { item ->
            normalizeHourValue(item.hours.orEmpty()) == peakHour
        }
        if (peakIndex < 0) {
            return 0
        }

        val maxStart = (trendItems.size - PEAK_VISIBLE_RANGE).coerceAtLeast(0)
        return (peakIndex - 1).coerceAtLeast(0).coerceAtMost(maxStart)
    }

    private fun extractPeakHour(peakTime: String): Int? {
        val trimmed = peakTime.trim()
        if (trimmed.isEmpty()) {
            return null
        }

        return trimmed
            .substringBefore("-")
            .substringBefore(":")
            .trim()
            .toIntOrNull()
    }

    /**
     * Sort and match key for trend hours: "09:00" and "9" both give 9, and an empty or non-numeric
     * value gives null.
     */
    private fun normalizeHourValue(hours: String): Int? {
        val trimmed = hours.trim()
        if (trimmed.isEmpty()) {
            return null
        }

        return trimmed.substringBefore(":").toIntOrNull()
    }

    /**
     * Blank input gives "" and http or https URLs are returned untouched. Otherwise the candidates
     * are the non-blank UTF-8 Base64 decoding of the input, then the raw string.
     */
    private fun decodeImageUrl(imageUrl: String, deviceDid: String): String {
        if (imageUrl.isBlank()) {
            return ""
        }
        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            return imageUrl
        }

        // Dashes are removed from the did before it is appended to the prefix; a blank did skips
        // keyed decoding entirely.
        val normalizedDid = if (deviceDid.isBlank()) "" else "DID_KEY_PREFIX${deviceDid.replace("-", "")}"
        val decodeCandidates = mutableListOf<String>()

        // 先尝试普通 Base64 解码，成功的结果作为第一个候选，原串作为第二个候选
        val base64Decoded = runCatching {
            String(Base64Util.decode(imageUrl.toByteArray(Charsets.UTF_8)), Charsets.UTF_8)
        }.getOrNull()
        if (!base64Decoded.isNullOrBlank()) {
            decodeCandidates.add(base64Decoded)
        }
        decodeCandidates.add(imageUrl)

        // 有设备 did 时，依次用带 did 的 key 解密候选，返回第一个非空结果
        if (normalizedDid.isNotBlank()) {
            // Each candidate goes to the two-argument Base64Util.decode with the prefixed did, and
            // the first non-blank result wins; thrown errors are caught by runCatching and move on
            // to the next candidate.
            for (candidate in decodeCandidates) {
                val decoded = runCatching {
                    Base64Util.decode(candidate, normalizedDid)
                }.getOrNull()
                if (!decoded.isNullOrBlank()) {
                    return decoded
                }
            }
        }

        // Fallback when keyed decoding yields nothing: the plain Base64 result, even if blank, or
        // else single-argument Base64Util.decode on the original. That last call is outside
        // runCatching, so anything it throws is not caught here.
        return base64Decoded ?: Base64Util.decode(imageUrl)
    }

    private fun getCategoryLabel(context: Context, category: CloudReportCategory): String {
        // The when is exhaustive over the enum, so a new CloudReportCategory value will not
        // compile until it has a label here.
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
}
