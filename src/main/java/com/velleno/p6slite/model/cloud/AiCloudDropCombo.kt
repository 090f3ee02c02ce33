/*
 * Groups a combo's id, price and activity id as optional strings; price stays text.
 */
package com.velleno.p6slite.model.cloud

data class AiCloudDropCombo(
    val comboId: String? = null,
    val price: String? = null,
    val activityId: String? = null
)
