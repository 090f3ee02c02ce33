/*
 * Wraps nullable report data with a nullable status code, message and untyped properties.
 */
package com.velleno.p6slite.model.cloud

data class CloudPeriodReportResponse(
    val code: Int? = null,
    val data: CloudPeriodReportData? = null,
    val message: String? = null,
    val properties: Any? = null
)
