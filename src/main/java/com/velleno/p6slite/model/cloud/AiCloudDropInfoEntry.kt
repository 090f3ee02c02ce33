/*
 * Describes one entry's renewal flag, remaining days, order status and combo, with every field
 * nullable.
 */
package com.velleno.p6slite.model.cloud

data class AiCloudDropInfoEntry(
    val did: String? = null,
    val autoRenew: Boolean? = null,
    val remainDays: Int? = null,
    val orderStatus: String? = null,
    val comboType: String? = null,
    val combo: AiCloudDropCombo? = null
)
