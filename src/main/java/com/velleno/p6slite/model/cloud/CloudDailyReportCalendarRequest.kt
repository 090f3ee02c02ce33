/*
 * Groups four non-null values for a calendar request; none has a default.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportCalendarRequest(
    val did: String,
    val deviceSn: String,
    val month: String,
    val userId: Long
)
