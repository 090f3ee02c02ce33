/*
 * Pairs a user id with daily, weekly and monthly report status integers.
 */
package com.velleno.p6slite.model.cloud

data class CloudPushStrategyUpdateRequest(
    val userId: Long,
    val dailyReportStatus: Int,
    val weeklyReportStatus: Int,
    val monthlyReportStatus: Int
)
