/*
 * Holds a single did string that must be supplied and cannot be null, unlike the defaulted fields
 * elsewhere.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportDueTimeRequest(
    val did: String,
)
