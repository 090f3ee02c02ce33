/*
 * Holds one day's report detail: a message total, summary, trend list, event data, peak time and
 * count, plus identifiers.
 */
package com.velleno.p6slite.model.cloud

/**
 * Every field defaults to null, so an instance can be built with no arguments.
 */
data class CloudDailyReportDetailData(
    val messageTotal: Int? = null,
    val summary: CloudDailyReportDetailSummary? = null,
    val eventTrend: List<CloudDailyReportDetailTrendItem>? = null,
    val eventData: CloudDailyReportDetailEventData? = null,
    val peakTime: String? = null,
    val peakCount: Int? = null,
    val did: String? = null,
    val dayStr: String? = null,
    val deviceSn: String? = null
)
