/*
 * Holds a category with its display label and an event count.
 */
package com.velleno.p6slite.model.cloud

data class CloudReportCategoryStat(
    val category: CloudReportCategory,
    val label: String,
    val count: Int
)
