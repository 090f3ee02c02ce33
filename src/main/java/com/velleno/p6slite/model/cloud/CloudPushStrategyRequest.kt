/*
 * Request body carrying only a required, non-null user id.
 */
package com.velleno.p6slite.model.cloud

data class CloudPushStrategyRequest(
    val userId: Long
)
