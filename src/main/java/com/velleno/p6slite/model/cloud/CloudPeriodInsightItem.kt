/*
 * Holds one title and its description as an immutable value pair.
 */
package com.velleno.p6slite.model.cloud

data class CloudPeriodInsightItem(
    val title: String,
    val description: String
)
