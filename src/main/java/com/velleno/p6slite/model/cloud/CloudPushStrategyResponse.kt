/*
 * Wraps a code of any type, nullable strategy data and a message.
 */
package com.velleno.p6slite.model.cloud

import com.google.gson.annotations.SerializedName

data class CloudPushStrategyResponse(
    val code: Any? = null,
    val data: CloudPushStrategyData? = null,
    @SerializedName(value = "messgae", alternate = ["message"])
    val message: String? = null
)
