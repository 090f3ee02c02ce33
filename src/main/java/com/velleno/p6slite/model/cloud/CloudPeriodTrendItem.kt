/*
 * One raw trend entry; both fields are nullable and default to null.
 */
package com.velleno.p6slite.model.cloud

data class CloudPeriodTrendItem(
    val dateDay: String? = null,
    val count: Int? = null
)
