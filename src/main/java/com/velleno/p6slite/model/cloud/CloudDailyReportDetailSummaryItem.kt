/*
 * Pairs an optional time string with an optional des string; both default to null.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportDetailSummaryItem(
    val time: String? = null,
    val des: String? = null,
)
