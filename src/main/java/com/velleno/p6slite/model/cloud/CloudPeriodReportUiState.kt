/*
 * Bundles one period report's page state, summary texts, category stats, ranking items, trend
 * chart data and insight items into a single immutable value.
 */
package com.velleno.p6slite.model.cloud

data class CloudPeriodReportUiState(
    val pageState: CloudPeriodPageState,
    val summaryTitle: String,
    val summaryDescription: String,
    val summaryHighlight: String,
    val categoryStats: List<CloudPeriodCategoryStat>,
    val rankingItems: List<CloudPeriodRankingItem>,
    val trendRangeLabel: String?,
    val trendPoints: List<CloudPeriodTrendPoint>,
    val trendVisibleCount: Int,
    val trendInitialFocus: Int,
    val showTrendSlider: Boolean,
    val insightItems: List<CloudPeriodInsightItem>
)
