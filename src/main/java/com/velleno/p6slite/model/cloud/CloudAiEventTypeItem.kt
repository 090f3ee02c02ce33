/*
 * Holds one AI event type entry; only code has no default.
 */
package com.velleno.p6slite.model.cloud

data class CloudAiEventTypeItem(
    val code: Int?,
    val msg: String? = null,
    val normalUrl: String? = null,
    val highLightUrl: String? = null
)
