/*
 * Groups the day, device, user and report identifiers; none has a default.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportDetailRequest(
    val dayStr: String,
    val did: String,
    val deviceSn: String,
    val userId: Long,
    val reportId: String,
)
