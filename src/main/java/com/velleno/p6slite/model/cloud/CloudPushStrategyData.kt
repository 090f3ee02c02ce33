/*
 * Report status per period, each a nullable Int that defaults to null.
 */
package com.velleno.p6slite.model.cloud

data class CloudPushStrategyData(
    val dailyReportStatus: Int? = null,
    val weeklyReportStatus: Int? = null,
    val monthlyReportStatus: Int? = null
)
