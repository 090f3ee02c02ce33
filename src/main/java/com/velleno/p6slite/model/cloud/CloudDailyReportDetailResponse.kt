/*
 * Wraps a result code, message and detail payload; each may be null.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportDetailResponse(
    val code: Int? = null,
    val message: String? = null,
    val data: CloudDailyReportDetailData? = null
)
