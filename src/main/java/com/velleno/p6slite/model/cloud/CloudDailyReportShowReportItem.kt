/*
 * Holds did, deviceSn and dayStr strings plus an Int isShow; every field is nullable and defaults
 * to null.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportShowReportItem(
    val did: String? = null,
    val deviceSn: String? = null,
    val isShow: Int? = null,
    val dayStr: String? = null,
)
