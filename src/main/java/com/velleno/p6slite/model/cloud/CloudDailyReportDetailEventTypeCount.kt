/*
 * Pairs an event type with its count; both may be null.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportDetailEventTypeCount(
    val eventType: String? = null,
    val count: Int? = null
)
