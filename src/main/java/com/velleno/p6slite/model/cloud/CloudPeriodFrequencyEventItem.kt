/*
 * One event-frequency record; every field is nullable and defaults to null when absent.
 */
package com.velleno.p6slite.model.cloud

data class CloudPeriodFrequencyEventItem(
    val time: String? = null,
    val weekly: Int? = null,
    val dayStr: String? = null,
    val period: Int? = null,
    val count: Int? = null,
    val eventType: String? = null,
    val changeRate: Double? = null
)
