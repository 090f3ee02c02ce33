/*
 * Carries a Long dueTime and two Int values, isDue and agreement, all nullable with null defaults.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportDueTimeData(
    val dueTime: Long? = null,
    val isDue: Int? = null,
    val agreement: Int? = null,
)
