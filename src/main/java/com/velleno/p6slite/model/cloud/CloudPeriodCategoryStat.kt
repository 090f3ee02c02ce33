/*
 * Pairs a report category with a display title and count.
 */
package com.velleno.p6slite.model.cloud

data class CloudPeriodCategoryStat(
    val category: CloudReportCategory,
    val title: String,
    val count: Int
)
