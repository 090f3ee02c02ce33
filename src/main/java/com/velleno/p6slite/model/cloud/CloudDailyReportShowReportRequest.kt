/*
 * Holds a dids string and a Long userId, both required and non-null with no defaults.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportShowReportRequest(
    val dids: String,
    val userId: Long,
)
