/*
 * Wraps one nullable list of show-report items, named dayExistList, that defaults to null.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportShowReportData(
    val dayExistList: List<CloudDailyReportShowReportItem>? = null,
)
