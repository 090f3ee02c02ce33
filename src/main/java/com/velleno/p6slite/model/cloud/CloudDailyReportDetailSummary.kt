/*
 * Holds an optional title and an optional list of summary items, both defaulting to null, so
 * either can be omitted when constructing.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportDetailSummary(
    val title: String? = null,
    val list: List<CloudDailyReportDetailSummaryItem>? = null,
)
