/*
 * Groups a report's event total, per-type counts and event entries; every field defaults to null.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportDetailEventData(
    val total: Int? = null,
    val eventTypeCount: List<CloudDailyReportDetailEventTypeCount>? = null,
    val eventList: List<CloudDailyReportDetailEventItem>? = null
)
