/*
 * Pairs a code typed Any?, so it accepts a value of any type or null, with optional due-time data.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportDueTimeResponse(
    val code: Any? = null,
    val data: CloudDailyReportDueTimeData? = null,
)
