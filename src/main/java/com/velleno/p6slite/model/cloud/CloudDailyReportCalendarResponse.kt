/*
 * The code field is typed Any?, so callers must check its runtime type before comparing it.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportCalendarResponse(
    val code: Any? = null,
    val data: CloudDailyReportCalendarData? = null
)
