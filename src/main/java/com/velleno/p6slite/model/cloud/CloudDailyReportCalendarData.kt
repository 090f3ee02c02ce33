/*
 * Carries an optional list of CloudDailyReportCalendarItem entries, defaulting to null.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportCalendarData(
    val calendar: List<CloudDailyReportCalendarItem>? = null
)
