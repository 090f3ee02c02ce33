/*
 * One calendar entry pairing a day string with an integer status.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportCalendarItem(
    val dayStr: String? = null,
    val status: Int? = null
)
