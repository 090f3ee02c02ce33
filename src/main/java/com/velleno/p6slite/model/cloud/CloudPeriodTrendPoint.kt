/*
 * Non-null trend chart point pairing a display label with an integer value.
 */
package com.velleno.p6slite.model.cloud

data class CloudPeriodTrendPoint(
    val label: String,
    val value: Int
)
