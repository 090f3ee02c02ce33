/*
 * An event type and its count; both fields default to null.
 */
package com.velleno.p6slite.model.cloud

data class CloudPeriodEventTypeCountItem(
    val eventType: String? = null,
    val count: Int? = null
)
