/*
 * Groups a list of per-type counts under an hours string; either part may be null.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportDetailTrendItem(
    val hours: String? = null,
    val typeCount: List<CloudDailyReportDetailTypeCount>? = null,
)
