/*
 * An event type with its change rate; either may be null.
 */
package com.velleno.p6slite.model.cloud

data class CloudPeriodEventReminderItem(
    val eventType: String? = null,
    val changeRate: Double? = null
)
