/*
 * Wraps a show-report reply: an untyped code and optional report data.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportShowReportResponse(
    val code: Any? = null,
    val data: CloudDailyReportShowReportData? = null
)
