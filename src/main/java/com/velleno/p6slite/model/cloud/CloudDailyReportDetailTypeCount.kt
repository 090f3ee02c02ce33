/*
 * Pairs a type string with an Int count; both are nullable and default to null.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportDetailTypeCount(
    val type: String? = null,
    val count: Int? = null,
)
