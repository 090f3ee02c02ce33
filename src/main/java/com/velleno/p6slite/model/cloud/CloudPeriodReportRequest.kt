/*
 * Describes one report fetch; startDate, endDate and month default to empty strings, not null.
 */
package com.velleno.p6slite.model.cloud

data class CloudPeriodReportRequest(
    val reportTab: CloudReportTab,
    val did: String,
    val userId: Long,
    val reportId: String,
    val startDate: String = "",
    val endDate: String = "",
    val month: String = ""
)
