/*
 * Bundles what a daily report view needs: totals, summary items, trend points with peak details,
 * category stats and events; every field is required and non-null.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportUiState(
    val totalCount: Int,
    val summaryTitle: String,
    val summaryItems: List<CloudReportSummaryItem>,
    val trendPoints: List<CloudReportTrendPoint>,
    val peakHint: String,
    val peakPeriodText: String,
    val peakCountValue: Int,
    val initialTrendFocus: Int,
    val categoryStats: List<CloudReportCategoryStat>,
    val eventItems: List<CloudReportEventItem>
)
